package com.talnoro.swing;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Wraps a renderer and gives each cell the tool tip of its row. */
public class ToolTipTableCellRenderer implements TableCellRenderer {

	/** Makes the tool tip of a row (in model order). */
	public interface ToolTipGenerator {
		String generate(int row);
	}

	private final ToolTipGenerator m_generator;
	private final TableCellRenderer m_delegate;

	public ToolTipTableCellRenderer(final ToolTipGenerator generator, final TableCellRenderer delegate) {
		m_generator = generator;
		m_delegate = delegate;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final Component c = m_delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (c instanceof JComponent) {
			((JComponent) c).setToolTipText(m_generator.generate(table.convertRowIndexToModel(row)));
		}
		return c;
	}
}
