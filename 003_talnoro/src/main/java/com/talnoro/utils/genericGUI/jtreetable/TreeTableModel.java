package com.talnoro.utils.genericGUI.jtreetable;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes have values in columns. The column whose class is {@code TreeTableModel.class}
 * shows the tree itself.
 */
public interface TreeTableModel extends TreeModel {

	int getColumnCount();

	String getColumnName(int column);

	Class<?> getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object value, Object node, int column);
}
