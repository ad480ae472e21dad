/*
 * Renders IconizedComboItem list entries on one reused label that shows the item's text and icon,
 * coloured to match the list's selection state.
 */
package com.talnoro.ghTester.bpm.gui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class IconizedTagAwareCellRenderer implements ListCellRenderer {
	private final JLabel m_iconLabel = new JLabel();

	public IconizedTagAwareCellRenderer() {
		// Must be opaque, or the background colours set for each cell would not be painted.
		m_iconLabel.setOpaque(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
	 *      java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (isSelected) {
			m_iconLabel.setBackground(list.getSelectionBackground());
			m_iconLabel.setForeground(list.getSelectionForeground());
		} else {
			m_iconLabel.setBackground(list.getBackground());
			m_iconLabel.setForeground(list.getForeground());
		}

		if (value == null) {
			m_iconLabel.setText("");
			// A null value gets blank text and an empty icon, so text and icon from the previous
			// cell do not linger on the shared label.
			m_iconLabel.setIcon(new ImageIcon());
		} else {
			m_iconLabel.setText(((IconizedComboItem) value).getText());
			m_iconLabel.setIcon(((IconizedComboItem) value).getIcon());
		}

		return m_iconLabel;
	}
}
