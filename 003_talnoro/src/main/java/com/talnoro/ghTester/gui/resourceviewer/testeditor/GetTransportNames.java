/*
 * Single-method interface that takes a string and returns a string.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

public interface GetTransportNames {
	String get(String includeTransport);
}
