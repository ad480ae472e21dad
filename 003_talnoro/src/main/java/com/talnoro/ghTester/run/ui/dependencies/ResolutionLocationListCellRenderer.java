package com.talnoro.ghTester.run.ui.dependencies;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a location choice in the location combo box, with the same text as the table cell.
 */
public class ResolutionLocationListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		return ResolutionLocationTableCellRenderer.renderComponent(value, this);
	}
}
