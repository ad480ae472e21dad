package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon with another drawn over it at an offset.
 */
public class OverlayIcon implements Icon {

	private final Icon m_base;
	private final Icon m_overlay;
	private final int m_x;
	private final int m_y;

	/**
	 * @param x the overlay's offset from the base's left edge, in pixels.
	 * @param y the overlay's offset from the base's top edge.
	 */
	public OverlayIcon(Icon base, Icon overlay, int x, int y) {
		m_base = base;
		m_overlay = overlay;
		m_x = x;
		m_y = y;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		m_base.paintIcon(c, g, x, y);
		m_overlay.paintIcon(c, g, x + m_x, y + m_y);
	}

	public int getIconWidth() {
		return Math.max(m_base.getIconWidth(), m_x + m_overlay.getIconWidth());
	}

	public int getIconHeight() {
		return Math.max(m_base.getIconHeight(), m_y + m_overlay.getIconHeight());
	}
}
