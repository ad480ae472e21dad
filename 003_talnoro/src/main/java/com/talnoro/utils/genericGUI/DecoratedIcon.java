/*
 * Paints a base icon and then a decoration over it. The decoration sits in one corner of the
 * combined size, which is the larger of the two icons in each dimension.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon with a small decoration drawn in one of its corners.
 */
public class DecoratedIcon implements Icon {

	/** The corner the decoration goes in. */
	public enum Location {
		UPPER_LEFT, UPPER_RIGHT, LOWER_LEFT, LOWER_RIGHT
	}

	private final Icon m_icon;
	private final Icon m_decoration;
	private final Location m_location;

	public DecoratedIcon(Icon icon, Icon decoration, Location location) {
		m_icon = icon;
		m_decoration = decoration;
		m_location = location;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The base is painted first at the top left, so the decoration lies on top of it.
		m_icon.paintIcon(c, g, x, y);
		boolean right = m_location == Location.UPPER_RIGHT || m_location == Location.LOWER_RIGHT;
		boolean lower = m_location == Location.LOWER_LEFT || m_location == Location.LOWER_RIGHT;
		// For example, a 16x16 icon with an 8x8 decoration at LOWER_RIGHT gives dx = 16 - 8 = 8
		// and dy = 8, so the decoration covers the bottom-right quarter.
		int dx = right ? getIconWidth() - m_decoration.getIconWidth() : 0;
		int dy = lower ? getIconHeight() - m_decoration.getIconHeight() : 0;
		m_decoration.paintIcon(c, g, x + dx, y + dy);
	}

	public int getIconWidth() {
		return Math.max(m_icon.getIconWidth(), m_decoration.getIconWidth());
	}

	public int getIconHeight() {
		return Math.max(m_icon.getIconHeight(), m_decoration.getIconHeight());
	}
}
