/*
 * Table model showing the name and description of the input or the output tags of a
 * UserTagDataStore, in SELECT mode. It registers itself as a listener on the store given to
 * setModel and refreshes the whole table on every store event. dispose removes that listener and
 * must only be called after setModel. Without a store, the model shows zero rows.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface;

import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.user.InterfaceMode;
import com.talnoro.tags.user.UserTag;
import com.talnoro.tags.user.UserTagDataStore;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class InterfaceTagTableModel extends AbstractTableModel implements TagDataStoreListener {

	private final boolean m_isInput;
	private UserTagDataStore m_model;
	/**
	 * -1 means no size has been recorded yet.
	 */
	private int previousSize = -1;

	public InterfaceTagTableModel( boolean isInput ) {
		this.m_isInput = isInput;
	}

	public void dispose() {
		m_model.removeTagDataStoreListener(this);
	}

	/**
	 * Registers the listener and fires a full data change, so the table redraws from the new store
	 * at once.
	 */
	public void setModel(UserTagDataStore model) {
		m_model = model;
		m_model.addTagDataStoreListener(this);

		fireTableDataChanged();
	}

	/**
	 * Reports whether the tag count grew since the last call, and records the current size on each
	 * call. For example, a first call with 3 tags returns false and records 3; then 5 tags returns
	 * true; then 4 tags returns false and records 4. With no store it returns false and keeps the
	 * recorded size.
	 */
	public boolean hasModelIncreasedInSize() {

		if (m_model != null){
			int size = getInterfaceTags().size();

			if (previousSize != -1 && size > previousSize){
				previousSize = size;
				return true;
			} else{
				previousSize = size;
			}
		}

		return false;
	}

	/**
	 * The constructor flag picks input or output tags. The list is fetched fresh from the store on
	 * each call.
	 */
	public List<UserTag> getInterfaceTags() {
		if (m_model != null) {
			if (m_isInput) {
				return m_model.getInputTags(InterfaceMode.SELECT);
			} else {
				return m_model.getOutputTags(InterfaceMode.SELECT);
			}
		} else {
			return Collections.emptyList();
		}
	}

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int columnIndex) {
		String ret = null;
		switch (columnIndex) {
		case 0:
			ret = "Name";
			break;
		case 1:
			ret = "Description";
			break;
		}
		return ret;
	}

	@Override
	public int getRowCount() {
		return getInterfaceTags().size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The row is looked up in a freshly fetched list. Column 0 is the name, column 1 the
		// description, and any other column gives null.
		UserTag userTag = getInterfaceTags().get(rowIndex);
		String ret = null;
		switch (columnIndex) {
		case 0:
			ret = userTag.getName();
			break;
		case 1:
			ret = userTag.getDescription();
			break;
		}
		return ret;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Empty
	}

	@Override
	public void tagDataChanged(TagDataStoreEvent event) {
		fireTableDataChanged();
	}
}
