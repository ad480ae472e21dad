/*
 * Shows a list of entries as table rows, with a name column and a value column, both reported as
 * String. Subclasses can move these two columns by overriding the index methods. They can add more
 * columns through getAdditionalColumnName, getValueForColumn and setValueForColumn, which the base
 * methods fall through to. New rows come from the factory passed to the constructor, and each
 * change made through the model fires the matching table event so attached views refresh.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class EntryTableModel<T extends Entry> extends AbstractTableModel {
	public interface EntryFactory<T extends Entry>{
		public T createEntry();
	}
	/**
	 * Supplies the blank entry that addEntry appends; set once at construction.
	 */
	private final EntryFactory<T> m_entryFactory;
	/**
	 * getEntryList returns this same list instance and setEntryList replaces it, so edits made
	 * directly on the returned list fire no table events.
	 */
	List<T> m_entryList = new ArrayList<T>();
	
	public EntryTableModel(EntryFactory<T> entryFactory){
		m_entryFactory = entryFactory;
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
		if (columnIndex == getNameColumnIndex()) {
			return GHMessages.EntryTableModel_name;
		}
		if (columnIndex == getValueColumnIndex()) {
			return GHMessages.EntryTableModel_value;
		}
		return getAdditionalColumnName(columnIndex);
	}
	protected String getAdditionalColumnName(int columnIndex) {
		return GHMessages.EntryTableModel_unknown;
	}
	@Override
	public int getRowCount() {
		return m_entryList.size();
	}
	protected final Entry getEntryAtRow(int rowIndex){
		return m_entryList.get(rowIndex);
	}
	protected Object getValueForColumn(Entry entry, int columnIndex){
		return entry.getValue();
	}
	protected int getNameColumnIndex(){
		return 0;
	}
	protected int getValueColumnIndex(){
		return 1;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A negative row, or one equal to the row count, yields null without touching the list.
		if (rowIndex < 0 || rowIndex == m_entryList.size()) {
			return null;
		}
		Entry entry = getEntryAtRow(rowIndex);
		// Column -1 returns the whole entry object instead of a cell value, so callers can fetch a
		// row's entry through the model.
		if (columnIndex == -1) {
			return entry;
		} 
		if (columnIndex == getNameColumnIndex()) {
			return entry.getName();
		} 
		if (columnIndex == getValueColumnIndex()) {
			return entry.getValue();
		}
		return getValueForColumn(entry, columnIndex);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) { // Name column
			return true;
		}
		// Other cells stay locked while the row's name is "", so a nameless entry must get a name
		// before its value can be edited.
		return !m_entryList.get(rowIndex).getName().equals(""); //$NON-NLS-1$
	}
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Entry entry = getEntryAtRow(rowIndex);
		if (columnIndex == getNameColumnIndex()) { // Name column
			// Names are trimmed, so typing "  cpu " stores "cpu".
			entry.setName(((String)aValue).trim());
		} else if (columnIndex == getValueColumnIndex()){ //value column
			m_entryList.get(rowIndex).setValue((String)aValue);
		} else {
			setValueForColumn(aValue, entry, columnIndex);
		}
		fireTableRowsUpdated(0, getRowCount() - 1); // Just update the entire the table
	}
	protected boolean setValueForColumn(Object aValue, Entry entry, int columnIndex) {
		return false;
	}
	public void addEntry() {
		m_entryList.add(m_entryFactory.createEntry());
		// After the append the new row is at count-1, so appending to a 3-row table fires an
		// insert for row 3.
		fireTableRowsInserted(getRowCount()-1, getRowCount()-1);
	}
	public void deleteEntryAt(int row) {
		m_entryList.remove(row);
		fireTableRowsDeleted(row, row);
	}
	public List<T> getEntryList() {
		return m_entryList;
	}
	public void setEntryList(List<T> entryList) {
		m_entryList = entryList;
		fireTableDataChanged();
	}
}
