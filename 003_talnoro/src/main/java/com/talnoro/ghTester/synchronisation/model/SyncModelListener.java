package com.talnoro.ghTester.synchronisation.model;

/**
 * Interface for listening to changes on the synchronisation model
 */
public interface SyncModelListener {
	/**
	 * Called when a Sync Source is added to the Sync Model
	 * @param model The Sync Model
	 * @param source The Sync Source which has been added to the Sync Model
	 */
	void sourceAdded(SyncModel model, SyncSource source);
	
	/**
	 * Called when a Sync Source is removed from the Sync Model
	 * @param model The Sync Model
	 * @param source The Sync Source which has been removed from the Sync Model
	 */
	void sourceRemoved(SyncModel model, SyncSource source);
	
	/**
	 * Called when a Sync Source in the Sync Model is updated
	 * @param model The Sync Model
	 * @param source The Sync Source which has been updated
	 */
	void sourceUpdated(SyncModel model, SyncSource source);
	
	/**
	 * Called when a Sync Target is added to the Sync Model
	 * @param model The Sync Model
	 * @param source The Sync Source which contains the Sync Target
	 * @param item The Sync Target which has been added to the Sync Model
	 */
	void syncTargetItemAdded(SyncModel model, SyncSource source, SyncSourceItem item);
	
	/**
	 * Called when a Sync Target is updated in the Sync Model
	 * @param model The Sync Model
	 * @param source The Sync Source which contains the Sync Target
	 * @param item The Sync Target which has been updated in the Sync Model
	 */
	void syncTargetItemUpdated(SyncModel model, SyncSource source, SyncSourceItem item);
	
	/**
	 * Called when a Sync Target is removed from the Sync Model
	 * @param model The Sync Model
	 * @param source The Sync Source which contains the Sync Target
	 * @param item The Sync Target which has been removed from the Sync Model
	 */
	void syncTargetItemRemoved(SyncModel model, SyncSource source, SyncSourceItem item);
}
