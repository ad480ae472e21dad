package com.talnoro.ghTester.synchronisation.model;

/**
 * Plain int status codes compared against these constants. SyncUtils.getStateForItem never returns
 * the last two.
 */
public interface SyncStatus {
	
	int STATUS_UNKNOWN = 0;
	
	/**
	 * No target exists for this item, so a further check does not need to be made
	 */
	int STATUS_NO_TARGET_COPY_EXISTS = 1;
	
	/**
	 * The source and the target copies are the same and are in sync
	 */
	int STATUS_IN_SYNC = 2;
	
	/**
	 * The source copy has been updated.
	 */
	int STATUS_SOURCE_COPY_UPDATED = 3;
	
	/**
	 * The target copy has been updated
	 */
	int STATUS_TARGET_COPY_UPDATED = 4;
	
	/**
	 * Both copies have been edited 
	 */
	int STATUS_SOURCE_AND_TARGET_COPIES_UPDATED = 5;
	
	/**
	 * Target exists and has already been imported, then "Target copy already exists" is reported
	 */
	int STATUS_TARGET_COPY_ALREADY_EXISTS = 6;
	
	/**
	 * A source item definition existed but now no longer exists.
	 */
	int STATUS_SOURCE_TARGET_NO_LONGER_EXISTS = 7;

	/**
	 * There is a target item found with the source item's ID, but with a definition that was not created from the source item
	 */
	int STATUS_TARGET_NOT_SYNCHRONISED = 8;
}
