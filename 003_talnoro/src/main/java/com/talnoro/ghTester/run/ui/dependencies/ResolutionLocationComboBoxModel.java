/*
 * Holds the selectable resolution locations for a combo box and tracks the chosen one, firing list
 * events so the attached view stays in step.
 */
package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.run.dependencies.DependencyResolution;

import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class ResolutionLocationComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private static final long serialVersionUID = 1L;

	private final List<DependencyResolution> items = new LinkedList<>();

	private DependencyResolution selectedItem;

	/**
	 * Fires a removal for the whole old range before the addition; 3 old and 2 new items fire
	 * removed 0 to 2, then added 0 to 1. The selection is left unchanged.
	 */
	public void setLocations(List<DependencyResolution> items) {
		int oldSize = this.items.size();
		this.items.clear();
		if (oldSize > 0) {
			fireIntervalRemoved(this, 0, oldSize - 1);
		}

		this.items.addAll(items);
		if (items.size() > 0) {
			fireIntervalAdded(this, 0, items.size() - 1);
		}
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public DependencyResolution getElementAt(int index) {
		return items.get(index);
	}

	@Override
	public void setSelectedItem(Object anItem) {
		// Anything that is not a DependencyResolution, including null, is ignored, so the
		// selection cannot be cleared here; the indexes -1, -1 signal a selection change.
		if (anItem instanceof DependencyResolution) {
			selectedItem = (DependencyResolution) anItem;
			fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	public DependencyResolution getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Returns the live list; changes made through it fire no events.
	 */
	public List<DependencyResolution> getItems() {
		return items;
	}
}
