package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.google.common.base.Predicate;

import java.util.HashMap;
import java.util.Map;

/**
 * A collection of helper methods
 *
 */
public class SyncUtils {

	/**
	 * Generates a unique ID to use for a particular item from the specified source, path and type.
	 * 
	 * @param syncSourceID
	 * @param syncSourcePath
	 * @param syncSourceType
	 * @return unique ID 
	 * 
	 */
	public static String generateUniqueID(String syncSourceID, String syncSourcePath, String syncSourceType) {
		// Path and type enter only as hash codes, so two paths with equal hashes give the same ID.
		// Example: source "S", path "ab", type "x" gives "S:3105:120".
		return syncSourceID + ":" + syncSourcePath.hashCode() + ":" + syncSourceType.hashCode();
	}

	/**
	 * Carries out a check on the source item and determines the state of its corresponding target 
	 * 
	 * @param model
	 * @param syncSource
	 * @param syncTarget
	 * @param item
	 * @return one of the following values:
	 * <ul>
	 *     <li>{@link SyncStatus#STATUS_IN_SYNC}
	 *     <li>{@link SyncStatus#STATUS_NO_TARGET_COPY_EXISTS}
	 *     <li>{@link SyncStatus#STATUS_SOURCE_AND_TARGET_COPIES_UPDATED}
	 *     <li>{@link SyncStatus#STATUS_SOURCE_COPY_UPDATED}
	 *     <li>{@link SyncStatus#STATUS_TARGET_COPY_UPDATED}
	 *     <li>{@link SyncStatus#STATUS_UNKNOWN}
	 *     <li>{@link SyncStatus#STATUS_TARGET_COPY_ALREADY_EXISTS}
	 * </ul>
	 */
	public static int getStateForItem(SyncModel model, SyncSource syncSource, SyncTarget syncTarget, SyncSourceItem item){

		int state = SyncStatus.STATUS_UNKNOWN;

		// A missing target returns before any serialised details are read.
		boolean exists = syncTarget.targetExists(model, item);
		if (!exists) {
			return SyncStatus.STATUS_NO_TARGET_COPY_EXISTS;
		} else {
			try {
				SyncSerialisedDetails serialisedTargetItem = syncTarget.getSerialisedDetails(model, item);
				if (serialisedTargetItem == null){
					
					//This means there is a target item with the same ID, but created using a different source file path.
					return SyncStatus.STATUS_TARGET_COPY_ALREADY_EXISTS;
				}

				// Two checks give four outcomes. If the target was edited since the last sync,
				// equal compare info gives TARGET_COPY_UPDATED and differing info gives
				// SOURCE_AND_TARGET_COPIES_UPDATED. If not edited, differing info gives
				// SOURCE_COPY_UPDATED and equal info gives IN_SYNC.
				boolean hasBeenUpdateSinceLastSync = syncTarget.targetUpdatedSinceLastSync(model, item);

				String syncCompareInfo = item.getSyncCompareInfo();
				String targetCompareInfo = serialisedTargetItem.getSyncCompareInfo();

				// Only whether the two compare strings are equal matters; the sign of the result
				// is unused.
				int itemCompareResult = syncCompareInfo.compareTo(targetCompareInfo);
				if (hasBeenUpdateSinceLastSync){
					if (itemCompareResult == 0){
						state = SyncStatus.STATUS_TARGET_COPY_UPDATED;
					}else{
						state = SyncStatus.STATUS_SOURCE_AND_TARGET_COPIES_UPDATED;
					}
				}else{
					
					//If the last updated has not been updated since last sync, and the compare info is different
					//then the source copy has been updated.
					if (itemCompareResult != 0){
						state = SyncStatus.STATUS_SOURCE_COPY_UPDATED;
					}else{
						state = SyncStatus.STATUS_IN_SYNC;
					}
				}
			} catch (Exception e) {
				//Unknown States.
				e.printStackTrace();
				// Any exception raised while checking is printed and reported as STATUS_UNKNOWN
				// rather than thrown to the caller.
				state = SyncStatus.STATUS_UNKNOWN;
			}
		}

		return state;
	}

	/**
	 * For a binary item, get the filename
	 * @param parent
	 * @param item
	 * @return filename
	 */
	public static String getBinaryFilename(IApplicationItem parent, SyncSourceItem item) {
		// Inverse of getBinaryId: strips the parent ID plus one separator. Example: item ID
		// "app/data.bin" with parent "app" gives "data.bin".
		return item.getItemID().substring(parent.getID().length() + 1);
	}

	/**
	 * For a binary item, get the id
	 * @param parentId parent id
	 * @param filename filename
	 * @return id
	 */
	public static String getBinaryId(String parentId, String filename) {
		// Example: "app" and "data.bin" give "app/data.bin".
		return parentId + '/' + filename;
	}

		
	/**
	 * Determine whether an item was synced in from a sync source.
	 * 
	 * @param syncSourceId The id of the sync source
	 * @param item The potentially synced item
	 * @return true if the item was synced from the source with the supplied id; false otherwise
	 */
	public static boolean isSyncedFrom(String syncSourceId, IApplicationItem item) {
		String id = item.getID();
		// A plain prefix test that excludes the source itself. With source "abc", both "abc/x" and
		// "abcd" match, but "abc" does not.
		if (id.startsWith(syncSourceId) && !id.equals(syncSourceId)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Calculate the serialised sync details for all children of a sync item that were synced in
	 * from the supplied source and which satisfy the given predicate
	 * 
	 * @param syncSourceId The id of the source
	 * @param model The application model
	 * @param include A predicate to determine which items should be included
	 * @return The sync details keyed against the application item
	 */
	public static Map<IApplicationItem, SyncSerialisedDetails> getSerialisedSyncDetailsForChildren(String syncSourceId, IApplicationModel model, Predicate<? super IApplicationItem> include) {
		Map<IApplicationItem, SyncSerialisedDetails> items = new HashMap<IApplicationItem, SyncSerialisedDetails>();
		
		// Items with no editable resource or no serialised details are left out. The result is a
		// HashMap, so no item order is kept.
		for (IApplicationItem item : model.getItems()) {
			if (isSyncedFrom(syncSourceId, item) && include.apply(item)) {
				EditableResource resource = model.getEditableResource(item.getID());
				if (resource != null) {
					SyncSerialisedDetails detail = resource.getSerialisedSyncDetails();
					if (detail != null) {
						items.put(item, detail);
					}
				}
			}
		}
		
		return items;
	}
}
