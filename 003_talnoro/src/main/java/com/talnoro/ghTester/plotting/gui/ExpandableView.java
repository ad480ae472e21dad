/*
 * Contract for a view that reports and toggles an expanded state.
 */
package com.talnoro.ghTester.plotting.gui;

public interface ExpandableView {
	public boolean isExpanded();	
	public void expandView(boolean expand);
}
