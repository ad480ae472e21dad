package com.talnoro.ghTester.applicationmodel.ui;

/**
 * A callback from a tree view that the state of the tree view is being updated.
 *
 */
public interface ApplicationModelUIStateUpdater {
	
	/**
	 * Checks if the view has start an update operation.
	 * @return <code>true</code> if an update is in progress, <code>false</code>
	 * 		otherwise.
	 */
	public boolean isUpdating();
	
	/**
	 * Fired usually when some user event has started some sort of update 
	 * operation.
	 */
	public void startUpdating();
	
	/**
	 * Fired usually when an update operation has complete.
	 */
	public void stopUpdating();
	
}
