package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Draws text flush right and, when it is wider than its column, cuts it at the start ("...end")
 * so the end (the name in a path) stays readable.
 */
public class RightAlignCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static final String ELLIPSIS = "...";

	/** Gives the icon drawn before a row's text. */
	public interface IconProvider {
		Icon get(int row);
	}

	private final TableColumn m_column;
	private final boolean m_toolTip;
	private final IconProvider m_iconProvider;

	/**
	 * @param toolTip true to show the whole text as the cell's tool tip.
	 */
	public RightAlignCellRenderer(TableColumn column, boolean toolTip) {
		this(column, toolTip, null);
	}

	public RightAlignCellRenderer(TableColumn column, boolean toolTip, IconProvider iconProvider) {
		m_column = column;
		m_toolTip = toolTip;
		m_iconProvider = iconProvider;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (m_iconProvider != null) {
			setIcon(m_iconProvider.get(row));
		}
		String text = value == null ? "" : value.toString();
		setToolTipText(m_toolTip && !text.isEmpty() ? text : null);
		Insets insets = getInsets();
		int available = m_column.getWidth() - insets.left - insets.right - (getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap());
		setText(clipStart(text, getFontMetrics(getFont()), available));
		return this;
	}

	/**
	 * @return the text, or its end after "..." so that it fits the width.
	 */
	static String clipStart(String text, FontMetrics fm, int width) {
		if (fm.stringWidth(text) <= width) {
			return text;
		}
		int start = 0;
		while (start < text.length() && fm.stringWidth(ELLIPSIS + text.substring(start)) > width) {
			start++;
		}
		return ELLIPSIS + text.substring(start);
	}
}
