package com.talnoro.utils.genericGUI.jtreetable;

import java.util.Arrays;

/**
 * A tree-table model whose columns are a fixed array of column descriptions.
 */
public abstract class AbstractColumnTreeTableModel<C> extends AbstractTreeTableModel implements ColumnTreeTableModel<C> {

	private final C[] m_columns;

	public AbstractColumnTreeTableModel(Object root, C[] columns) {
		super(root);
		m_columns = columns.clone();
	}

	public int getColumnCount() {
		return m_columns.length;
	}

	public String getColumnName(int column) {
		return String.valueOf(m_columns[column]);
	}

	public C getColumn(int index) {
		return m_columns[index];
	}

	public int indexOfColumn(Object column) {
		return Arrays.asList(m_columns).indexOf(column);
	}

	public boolean containsColumn(Object column) {
		return indexOfColumn(column) != -1;
	}
}
