/*
 * Keeps an ordered list of message properties as a two-column Swing table model: column 0 is the
 * name and any other column the value. Each mutator fires the matching table event, so a JTable
 * over it redraws. Column labels come from two protected methods that a subclass can override.
 */
package com.talnoro.a3.a3GUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.talnoro.a3.a3utils.MessageProperty;

/**
 * A table of message properties: their names, and their values under the label the subclass
 * gives.
 */
public class PropertiesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final List<MessageProperty> m_properties = new ArrayList<MessageProperty>();

	public PropertiesTableModel(MessageProperty[] properties) {
		setProperties(properties);
	}

	public void setProperties(MessageProperty[] properties) {
		m_properties.clear();
		// Arrays.asList needs a non-null array, so the constructor and this method fail on null;
		// an empty array leaves no rows.
		m_properties.addAll(Arrays.asList(properties));
		fireTableDataChanged();
	}

	public Iterator<MessageProperty> getProperties() {
		// The iterator runs over a copy, so the model may change while a caller iterates, and
		// remove on the iterator does not touch the model.
		return new ArrayList<MessageProperty>(m_properties).iterator();
	}

	public MessageProperty getProperty(int row) {
		return m_properties.get(row);
	}

	public void addProperty(MessageProperty property) {
		m_properties.add(property);
		// The new row is always last; adding a third property fires an insert of rows 2 to 2.
		fireTableRowsInserted(m_properties.size() - 1, m_properties.size() - 1);
	}

	public void removeProperty(int row) {
		// A row out of range throws before any event is fired.
		m_properties.remove(row);
		fireTableRowsDeleted(row, row);
	}

	public void propertyChanged(int row) {
		fireTableRowsUpdated(row, row);
	}

	protected String getNameColumnLabel() {
		return "Name";
	}

	protected String getValueColumnLabel() {
		return "Value";
	}

	public int getRowCount() {
		return m_properties.size();
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? getNameColumnLabel() : getValueColumnLabel();
	}

	public Object getValueAt(int row, int column) {
		final MessageProperty p = m_properties.get(row);
		return column == 0 ? p.getName() : p.getValue();
	}
}
