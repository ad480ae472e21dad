package com.talnoro.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of the Java VM's system properties: name and value, sorted by name, as read when the
 * model is made.
 */
public class JVMInfoMOD extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final List<String> m_names = new ArrayList<String>(System.getProperties().stringPropertyNames());
	private final List<String> m_values = new ArrayList<String>();

	public JVMInfoMOD() {
		Collections.sort(m_names);
		for (final String name : m_names) {
			m_values.add(System.getProperty(name));
		}
	}

	@Override
	public int getRowCount() {
		return m_names.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(final int column) {
		return column == 0 ? "Name" : "Value";
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		return String.class;
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		return column == 0 ? m_names.get(row) : m_values.get(row);
	}
}
