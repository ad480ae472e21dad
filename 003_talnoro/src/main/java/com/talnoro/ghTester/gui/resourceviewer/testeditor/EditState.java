/*
 * Single-method interface reporting whether a resource has been modified.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

public interface EditState {
	boolean isResourceModified();
}
