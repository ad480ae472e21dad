package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.run.ui.dependencies.DependencyResolutionListModel.DependencyResolutionListModelItem;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the resolution that satisfies an operation in the dependency table, with its name and icon.
 */
public class ResolutionTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		return ResolutionListCellRenderer.render((DependencyResolutionListModelItem) value, this);
	}
}
