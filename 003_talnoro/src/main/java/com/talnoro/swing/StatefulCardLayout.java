package com.talnoro.swing;

import java.awt.CardLayout;
import java.awt.Container;

/** A card layout that remembers the name of the card it shows. */
public class StatefulCardLayout extends CardLayout {

	private static final long serialVersionUID = 1L;

	private String m_current;

	@Override
	public void addLayoutComponent(final java.awt.Component comp, final Object constraints) {
		super.addLayoutComponent(comp, constraints);
		if (m_current == null && constraints instanceof String) {
			m_current = (String) constraints;
		}
	}

	@Override
	public void show(final Container parent, final String name) {
		super.show(parent, name);
		m_current = name;
	}

	/** @return the name of the card shown, or null before any card was added */
	public String getCurrentCard() {
		return m_current;
	}
}
