package com.talnoro.ghTester.applicationmodel.ui;

import java.util.List;

/**
 * Listener for changes in the UI state.
 */
public interface ApplicationModelUIStateModelListener {

	/**
	 * Fired when the visible node changes - this may be as a result of scrolling 
	 * or changing elements 
	 * 
	 * @param id
	 * 		is the ID of the node that is now visible.
	 */
	public void visibleIDUpdated(String id);
	
	/**
	 * Called when an ID is added to or removed from the expanded set. The two methods below do the
	 * same for the collapsed set.
	 */
	public void expansionIDAdded(String id);
	
	public void expansionIDRemoved(String id);
	
	public void collapsedIDAdded(String id);

	public void collapsedIDRemoved(String id);
	
	/**
	 * Fired whenever the current selection changes
	 * 
	 * @param selectionIDs
	 * 		the IDs of the selected items
	 */
	public void selectedIDsUpdated(final List<String> selectionIDs);
	
}
