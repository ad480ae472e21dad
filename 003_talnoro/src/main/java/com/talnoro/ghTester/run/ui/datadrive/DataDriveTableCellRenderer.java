package com.talnoro.ghTester.run.ui.datadrive;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Renders a resource column's cell: the tag name the value is bound to, with a tag icon when
 * there is one, as the tag cell editor's list shows it.
 */
public class DataDriveTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (StringUtils.isNotBlank((String) value)) {
			setIcon(GeneralGUIUtils.getIcon("com/talnoro/tags/gui/images/tags.gif"));
		} else {
			setIcon(null);
		}
		return this;
	}
}
