package com.talnoro.fieldactions.gui;

import javax.swing.table.TableCellEditor;

/** Gives the editor of each cell of an actions table; null where the table's default applies. */
public interface DelegateCellEditor {

	TableCellEditor getCellEditor(int row, int column);
}
