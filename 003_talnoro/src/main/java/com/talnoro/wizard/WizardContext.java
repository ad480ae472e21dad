package com.talnoro.wizard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the pages of a wizard share: named attributes, and the provider of the pages. Setting an
 * attribute tells the context's listeners.
 */
public class WizardContext {

	private final Map<Object, Object> m_attributes = new HashMap<Object, Object>();
	private final List<WizardContextListener> m_listeners = new CopyOnWriteArrayList<WizardContextListener>();
	private WizardPanelProvider m_wizardPanelProvider;

	/** @return the value, or null when the attribute is not set */
	public synchronized Object getAttribute(final Object name) {
		return m_attributes.get(name);
	}

	/** Sets the attribute (null removes it) and tells the listeners. */
	public void setAttribute(final Object name, final Object value) {
		final Object old;
		synchronized (this) {
			old = value == null ? m_attributes.remove(name) : m_attributes.put(name, value);
		}
		for (final WizardContextListener listener : m_listeners) {
			listener.attributeChanged(name, old, value);
		}
	}

	public WizardPanelProvider getWizardPanelProvider() {
		return m_wizardPanelProvider;
	}

	public void setWizardPanelProvider(final WizardPanelProvider provider) {
		m_wizardPanelProvider = provider;
	}

	public void addContextListener(final WizardContextListener listener) {
		m_listeners.add(listener);
	}

	public void removeContextListener(final WizardContextListener listener) {
		m_listeners.remove(listener);
	}

	/** Forgets the attributes and the listeners, once the wizard is closed. */
	public void dispose() {
		m_listeners.clear();
		synchronized (this) {
			m_attributes.clear();
		}
	}
}
