package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.node.DefaultNode;

import java.util.Arrays;

/**
 * Tree node for one item of a sync source. Identity (equals and hashCode) rests only on the item
 * ID; the paths, compare info and display fields take no part in it.
 */
public final class SyncSourceItem extends DefaultNode<SyncSourceItem> {


	private final String m_itemID;
	private final String m_syncSourceID;
	private final String[] m_syncSourceInternalPaths;
	private String m_syncCompareInfo;
	private String m_displayName;
	private String m_displayType;
	private String m_targetType;
	private final String m_name;

	public SyncSourceItem(String name, String itemID, String syncSourceID, String[] syncSourceInteralPaths, String syncCompareInfo) {
		this.m_name = name;
		this.m_itemID = itemID;
		this.m_syncSourceID = syncSourceID;
		this.m_syncSourceInternalPaths = syncSourceInteralPaths;
		this.m_syncCompareInfo = syncCompareInfo;
	}

	public SyncSourceItem cloneNodeShallow() {
		// The paths array is cloned so the copy and this item never share it; the constructor
		// keeps whatever array it is given. Children are not copied. A null paths array throws
		// here.
		String[] syncSourceInternalPaths = getSyncSourceInternalPaths().clone();
		final SyncSourceItem newItem = new SyncSourceItem(getName(), getItemID(),  getSyncSourceID(), syncSourceInternalPaths, getSyncCompareInfo());

		newItem.setDisplayType(getDisplayType());
		newItem.setDisplayName(getDisplayName());
		newItem.setTargetType(getTargetType());

		return newItem;
	}

	/**
	 * @return name of the SyncSourceItem.
	 */
	public String getName() {
		return m_name;
	}

	/** @return The target type of the sync target item */
	public String getTargetType() {
		return m_targetType;
	}

	/** @param targetType The target type of the sync target item */
	public void setTargetType(String targetType) {
		this.m_targetType = targetType;
	}

	/** @return The logical name of the sync target item if provided. Null if no logical name provided. */
	public String getDisplayName() {
		return m_displayName;
	}

	/** @param logicalName The logical name of the sync target item e.g 'ResourceA.<client>' */
	public void setDisplayName(String logicalName) {
		this.m_displayName = logicalName;
	}

	/** @param logicalType The logical type of the sync target item, e.g. 'Copybook' */
	public void setDisplayType(String logicalType) {
		this.m_displayType = logicalType;
	}

	/** @return The logical type of the sync target item. */
	public String getDisplayType() {
		return m_displayType;
	}

	public String getItemID() {
		return m_itemID;
	}

	public String getSyncSourceID() {
		return m_syncSourceID;
	}

	/** @return The internal paths of the sync source */
	public String[] getSyncSourceInternalPaths() {
		// Returns the stored array itself, so writing into it changes this item.
		return m_syncSourceInternalPaths;
	}

	public String getSyncCompareInfo() {
		return m_syncCompareInfo;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the item ID is hashed, to stay consistent with equals; a null ID hashes to 31 * 1 +
		// 0 = 31.
		result = prime * result + (m_itemID == null ? 0 : m_itemID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SyncSourceItem)) {
			return false;
		}
		final SyncSourceItem other = (SyncSourceItem) obj;
		// Two items with null IDs count as equal.
		if (m_itemID == null) {
			if (other.m_itemID != null) {
				return false;
			}
		} else if (!m_itemID.equals(other.m_itemID)) {
			return false;
		}
		return true;
	}

	/**
	 * Determines whether two {@link SyncSourceItem}s have the same internal paths.
	 */
	public boolean equalsUsingSourcePaths(SyncSourceItem item) {
		// Element-wise and order-sensitive; two null arrays are equal. A null item throws.
		return Arrays.equals(getSyncSourceInternalPaths(), item.getSyncSourceInternalPaths());
	}

	public void setSyncCompareInfo(String syncCompareInfo) {
		this.m_syncCompareInfo = syncCompareInfo;
	}
}
