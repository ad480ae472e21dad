package com.talnoro.utils.genericGUI.comboboxes;

/**
 * A most-recently-used list with a last entry that starts browsing for another item.
 */
public class MRUBrowseComboBoxModel extends MRUComboBoxModel {

	private static final long serialVersionUID = 1L;

	public static final String BROWSE_ITEM = "Browse...";

	public MRUBrowseComboBoxModel(String id, MRUHistorySource source, int maxSize) {
		super(id, source, maxSize + 1);
		while (getSize() > maxSize) {
			super.removeElementAt(getSize() - 1);
		}
		super.insertElementAt(BROWSE_ITEM, getSize());
	}

	/**
	 * The browse entry stays last; other items go above it.
	 */
	@Override
	public void insertElementAt(String item, int index) {
		if (BROWSE_ITEM.equals(item)) {
			return;
		}
		removeElement(BROWSE_ITEM);
		super.insertElementAt(item, Math.min(index, getSize()));
		while (getSize() > getMaxSize() - 1) {
			super.removeElementAt(getSize() - 1);
		}
		super.insertElementAt(BROWSE_ITEM, getSize());
	}

	@Override
	protected boolean isHistoryItem(String item) {
		return !BROWSE_ITEM.equals(item);
	}
}
