package com.talnoro.utils.genericGUI.comboboxes;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model over a most-recently-used list: an added item goes to the top (moving there
 * if already listed), the list keeps at most a given number of items, and every change is written
 * back to the history source's list.
 */
public class MRUComboBoxModel extends DefaultComboBoxModel<String> {

	private static final long serialVersionUID = 1L;

	private final List<String> m_history;
	private final int m_maxSize;

	public MRUComboBoxModel(String id, MRUHistorySource source, int maxSize) {
		m_history = source.getMRUList(id);
		m_maxSize = maxSize;
		for (String item : m_history) {
			if (getSize() >= maxSize) {
				break;
			}
			if (item != null && getIndexOf(item) < 0) {
				super.addElement(item);
			}
		}
	}

	public boolean contains(Object item) {
		return getIndexOf(item) >= 0;
	}

	/**
	 * Puts the item at the top of the list.
	 */
	@Override
	public void addElement(String item) {
		insertElementAt(item, 0);
	}

	/**
	 * Puts the item at the index, removing it from where it was; items beyond the maximum drop
	 * off the end. The selection stays as it was.
	 */
	@Override
	public void insertElementAt(String item, int index) {
		Object selected = getSelectedItem();
		int existing = getIndexOf(item);
		if (existing >= 0) {
			if (existing == index) {
				return;
			}
			super.removeElementAt(existing);
			if (existing < index) {
				index--;
			}
		}
		super.insertElementAt(item, Math.min(index, getSize()));
		while (getSize() > m_maxSize) {
			super.removeElementAt(getSize() - 1);
		}
		X_writeHistory();
		if (getSelectedItem() != selected) {
			setSelectedItem(selected);
		}
	}

	@Override
	public void removeElementAt(int index) {
		super.removeElementAt(index);
		X_writeHistory();
	}

	@Override
	public void removeElement(Object item) {
		super.removeElement(item);
		X_writeHistory();
	}

	@Override
	public void removeAllElements() {
		super.removeAllElements();
		X_writeHistory();
	}

	protected int getMaxSize() {
		return m_maxSize;
	}

	/**
	 * @return the items that form the history: all of them, unless a subclass adds others.
	 */
	protected boolean isHistoryItem(String item) {
		return true;
	}

	private void X_writeHistory() {
		m_history.clear();
		for (int i = 0; i < getSize(); i++) {
			if (isHistoryItem(getElementAt(i))) {
				m_history.add(getElementAt(i));
			}
		}
	}
}
