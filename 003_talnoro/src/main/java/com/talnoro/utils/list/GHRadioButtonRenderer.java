/*
 * One JRadioButton instance is reconfigured and returned for every cell the list paints, so each
 * call resets every property it uses instead of keeping values from the previous cell.
 */
package com.talnoro.utils.list;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Shows each list entry as a radio button, selected for the list's selected entry.
 */
public class GHRadioButtonRenderer extends JRadioButton implements ListCellRenderer<Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
		setText(value == null ? "" : value.toString());
		setSelected(isSelected);
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		setOpaque(true);
		setBackground(list.getBackground());
		// A disabled list greys its entries with the look and feel's disabled label colour.
		setForeground(list.isEnabled() ? list.getForeground() : UIManager.getColor("Label.disabledForeground"));
		return this;
	}
}
