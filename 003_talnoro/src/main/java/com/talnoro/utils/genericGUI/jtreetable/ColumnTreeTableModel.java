package com.talnoro.utils.genericGUI.jtreetable;

/**
 * A tree-table model whose columns are described by objects of type C.
 */
public interface ColumnTreeTableModel<C> extends TreeTableModel {

	C getColumn(int index);

	/**
	 * @return the index of the column, or -1 when the model does not show it.
	 */
	int indexOfColumn(Object column);
}
