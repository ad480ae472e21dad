package com.talnoro.ghTester.synchronisation.model;

/**
 * A interface that a listener can use so that it is notified when a target element has been updated. This is used
 * as a synchronisation point so that an operation can be performed after a particular target has been updated.
 * 
 */
public interface SyncTargetListener {
	/**
	 * Called after a sync target has been imported, updated etc.
	 * 
	 * @param sourceItem The source item.
	 */
	void targetUpdated(SyncSourceItem sourceItem);
	
	/**
	 * Called after a sync target has been imported, updated etc.
	 * 
	 * @param targetID The target ID.
	 * @param serialisedItem The serialised representation of the target.
	 */
	void targetUpdated(String targetID, SyncSerialisedDetails serialisedItem);
}
