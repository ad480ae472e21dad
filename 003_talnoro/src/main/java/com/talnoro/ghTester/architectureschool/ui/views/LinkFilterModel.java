/*
 * Declares one method that registers a listener for link filter changes.
 */
package com.talnoro.ghTester.architectureschool.ui.views;

public interface LinkFilterModel {
	void addLinkFilterModelListener(LinkFilterModelListener listener);
}
