package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows an environment, held in a combo box by its id, by its display name (by its id when the
 * registry no longer knows it).
 */
public class EnvironmentRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private final EnvironmentRegistry m_registry;

	public EnvironmentRenderer(EnvironmentRegistry registry) {
		m_registry = registry;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Object shown = value;
		if (value instanceof String && m_registry.getEnvironmentDisplayName((String) value) != null) {
			shown = m_registry.getEnvironmentDisplayName((String) value);
		}
		return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
	}
}
