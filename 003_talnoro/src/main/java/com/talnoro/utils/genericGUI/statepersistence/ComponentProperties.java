package com.talnoro.utils.genericGUI.statepersistence;

import java.awt.Component;

/**
 * Says which component's view state {@link ComponentSerialiser} saves, under which key, and
 * whether it is the state kept for one instance or the one shared by all.
 */
public class ComponentProperties {

	private final Component m_component;
	private final boolean m_perInstance;
	private final String m_key;

	/**
	 * @param keyParts joined by {@link ComponentSerialiser#createPropertyKey(String...)}.
	 */
	public ComponentProperties(Component component, boolean perInstance, String... keyParts) {
		m_component = component;
		m_perInstance = perInstance;
		m_key = ComponentSerialiser.createPropertyKey(keyParts);
	}

	public Component getComponent() {
		return m_component;
	}

	public boolean isPerInstance() {
		return m_perInstance;
	}

	public String getKey() {
		return m_key;
	}
}
