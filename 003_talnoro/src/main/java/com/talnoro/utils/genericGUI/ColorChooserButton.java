package com.talnoro.utils.genericGUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button that shows a colour; clicking it lets the user choose another, and its action
 * listeners hear when the colour has changed. A read-only one only shows its colour.
 */
public class ColorChooserButton extends JButton {

	private static final long serialVersionUID = 1L;

	private Color m_color;
	private final boolean m_readOnly;

	public ColorChooserButton(Color color) {
		this(color, false);
	}

	public ColorChooserButton(Color color, boolean readOnly) {
		m_color = color;
		m_readOnly = readOnly;
		setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(m_color == null ? c.getBackground() : m_color);
				g.fillRect(x, y, getIconWidth(), getIconHeight());
				g.setColor(Color.DARK_GRAY);
				g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
			}

			public int getIconWidth() {
				return 24;
			}

			public int getIconHeight() {
				return 12;
			}
		});
		if (readOnly) {
			setFocusable(false);
			setRolloverEnabled(false);
		}
	}

	public Color getSelectedColor() {
		return m_color;
	}

	public void setSelectedColor(Color color) {
		m_color = color;
		repaint();
	}

	/**
	 * A click opens the colour chooser; listeners hear of it only when a different colour was
	 * chosen.
	 */
	@Override
	protected void fireActionPerformed(ActionEvent event) {
		if (m_readOnly) {
			return;
		}
		Color chosen = JColorChooser.showDialog(this, getToolTipText(), m_color);
		if (chosen != null && !chosen.equals(m_color)) {
			setSelectedColor(chosen);
			super.fireActionPerformed(event);
		}
	}
}
