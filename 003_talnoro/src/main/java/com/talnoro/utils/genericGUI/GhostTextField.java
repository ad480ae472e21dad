package com.talnoro.utils.genericGUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * A text field that shows a grey hint while it is empty and has no focus.
 */
public class GhostTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	private final String m_hint;

	public GhostTextField(String hint) {
		m_hint = hint;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getText().isEmpty() && !isFocusOwner() && m_hint != null) {
			Insets insets = getInsets();
			g.setColor(Color.GRAY);
			g.setFont(getFont());
			g.drawString(m_hint, insets.left + 2, insets.top + g.getFontMetrics().getAscent()
					+ (getHeight() - insets.top - insets.bottom - g.getFontMetrics().getHeight()) / 2);
		}
	}
}
