/*
 * Table model for the leaf-type checklist. It keeps a list that gives row order and a map from
 * type to its included flag, both stored as passed in. The model shows three columns: checkbox,
 * icon and display name. Edits are allowed only in the checkbox column and never untick the last
 * ticked type.
 */
package com.talnoro.ghTester.component.model.filters.editors;

import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

public class LeafTypeTableModel extends AbstractTableModel {

	private final Map<String, Boolean>  m_dataModel;
	/**
	 * Row i shows the type at index i; getRowCount uses the map size, so the two are expected to
	 * hold the same types.
	 */
	private final List<String>          m_keyOrder;

	public LeafTypeTableModel(List<String> typeOrder, Map<String, Boolean> dataModel) {
		m_keyOrder = typeOrder;
		m_dataModel = dataModel;
	}

	public List<String> getIncludedTypes() {
		List<String> includedTypes = new ArrayList<String>();

		// Results follow the map's iteration order, not the row order.
		for (Map.Entry<String, Boolean> entry : m_dataModel.entrySet()) {
			if (entry.getValue()) includedTypes.add(entry.getKey());
		}

		return includedTypes;
	}

	/**
	 * Types not in the row list are ignored. An empty list unticks every row.
	 */
	public void setIncludedTypes(List<String> includedLeafTypes) {
		for (String type : m_keyOrder) {
			m_dataModel.put(type, includedLeafTypes.contains(type));
		}
	}

	/**
	 * True only when no type maps to false.
	 */
	public boolean isAllLeafTypesIncluded() {
		return !m_dataModel.containsValue(false);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0: return Boolean.class;
			case 1: return Icon.class;
			case 2: return String.class;
		}

		return null;
	}

	@Override
	public int getColumnCount() {
		return 3;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0: return GHMessages.LeafTypeTableModel_select;
			case 1: return GHMessages.LeafTypeTableModel_icon;
			case 2: return GHMessages.LeafTypeTableModel_name;
		}
			
		return null;
	}

	@Override
	public int getRowCount() {
		return m_dataModel.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String type = m_keyOrder.get(rowIndex);

		switch (columnIndex) {
			case 0: return m_dataModel.get(type);
			case 1: return GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(type));
			case 2: return EditableResourceManagerUtils.getDefaultDisplayType(type);
		}

		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex != 0) return false;

		// if every other type is false, then this row becomes uneditable
		List<Boolean> trues = new ArrayList<Boolean>(m_dataModel.values());
		// What remains is the list of ticked types; its size is the count of included types.
		trues.removeAll(Collections.singleton(Boolean.FALSE));

		// With three types and only A ticked, the count is 1: A's row is locked, and the unticked
		// rows stay editable so they can be ticked.
		if (trues.size() > 1) return true;
		else return !m_dataModel.get(m_keyOrder.get(rowIndex));
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		String type = m_keyOrder.get(rowIndex);

		// The value is taken as the included flag whatever the column; only column 0 is editable
		// through the table. Firing the row update makes the view repaint that row.
		m_dataModel.put(type, (Boolean) value);

		fireTableRowsUpdated(rowIndex, rowIndex);
	}

}
