/*
 * Declares one no-argument callback for reacting to a filter model change.
 */
package com.talnoro.ghTester.architectureschool.ui.views;

public interface LinkFilterModelListener {
	
	void filterModelChanged();

}
