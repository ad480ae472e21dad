package com.talnoro.utils;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #doOnRealized()} once, on the event thread, when the component is first shown on
 * screen (at once when it already is).
 */
public abstract class RealizationListener implements HierarchyListener {

	private final Component m_component;
	private boolean m_done;

	public RealizationListener(final Component component) {
		m_component = component;
		if (component.isShowing()) {
			SwingUtilities.invokeLater(this::realized);
		} else {
			component.addHierarchyListener(this);
		}
	}

	/** Called once the component is showing. */
	public abstract void doOnRealized();

	@Override
	public void hierarchyChanged(final HierarchyEvent e) {
		if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && m_component.isShowing()) {
			m_component.removeHierarchyListener(this);
			SwingUtilities.invokeLater(this::realized);
		}
	}

	private void realized() {
		if (!m_done) {
			m_done = true;
			doOnRealized();
		}
	}
}
