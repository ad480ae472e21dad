package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell, or a header, as the renderer it decorates does, greyed out while the table is
 * disabled.
 */
class DisablementCellRendererDecorator implements TableCellRenderer {

	private final TableCellRenderer m_renderer;

	DisablementCellRendererDecorator(final TableCellRenderer renderer) {
		m_renderer = renderer;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column) {
		final Component component = m_renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		component.setEnabled(table == null || table.isEnabled());
		return component;
	}
}
