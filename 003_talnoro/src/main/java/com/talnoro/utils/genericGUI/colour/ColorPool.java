package com.talnoro.utils.genericGUI.colour;

import java.awt.Color;

/**
 * Hands out easily told-apart colours, one after another (starting again after the last) or
 * one for each key.
 */
public enum ColorPool {
	INSTANCE;

	private static final Color[] COLOURS = { new Color(0x4E79A7), new Color(0xF28E2B), new Color(0xE15759), new Color(0x76B7B2),
			new Color(0x59A14F), new Color(0xEDC948), new Color(0xB07AA1), new Color(0xFF9DA7), new Color(0x9C755F),
			new Color(0xBAB0AC) };

	private int m_next;

	/**
	 * @return the colour for a key: the same key always gets the same colour.
	 */
	public Color get(int key) {
		return COLOURS[Math.floorMod(key, COLOURS.length)];
	}

	public synchronized Color next() {
		Color c = COLOURS[m_next];
		m_next = (m_next + 1) % COLOURS.length;
		return c;
	}
}
