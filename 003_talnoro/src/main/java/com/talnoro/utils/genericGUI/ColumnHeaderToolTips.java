/*
 * Keeps one tool tip per table column. As the mouse moves over a header, it sets the header's tool
 * tip to that of the column under the pointer.
 */
package com.talnoro.utils.genericGUI;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Gives each column header its own tool tip: add it to a table header as a mouse motion listener.
 */
public class ColumnHeaderToolTips extends MouseMotionAdapter {

	private final Map<TableColumn, String> m_tips = new HashMap<TableColumn, String>();
	private TableColumn m_current;

	public void setToolTip(TableColumn column, String tip) {
		if (tip == null) {
			m_tips.remove(column);
		} else {
			m_tips.put(column, tip);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		JTableHeader header = (JTableHeader) e.getSource();
		TableColumnModel cm = header.getColumnModel();
		// getColumnIndexAtX gives -1 past the last column, so there the column is null and no tip
		// is shown.
		int index = cm.getColumnIndexAtX(e.getX());
		TableColumn column = index >= 0 ? cm.getColumn(index) : null;
		// The text is set only when the pointer enters another column, not on every move within
		// one. A tip changed for the current column therefore shows only after the pointer has
		// left that column.
		if (column != m_current) {
			header.setToolTipText(column == null ? null : m_tips.get(column));
			m_current = column;
		}
	}
}
