package com.talnoro.preferences;

import com.talnoro.preferences.api.IPreferencesEditor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A preferences page that keeps its change listeners; subclasses call firePreferencesChanged. */
public abstract class AbstractPreferencesEditor implements IPreferencesEditor {

	private final List<PreferencesChangeListener> m_listeners = new CopyOnWriteArrayList<PreferencesChangeListener>();

	@Override
	public void addPreferencesChangeListener(final PreferencesChangeListener listener) {
		if (listener != null && !m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	@Override
	public void removePreferencesChangeListener(final PreferencesChangeListener listener) {
		m_listeners.remove(listener);
	}

	/** Tells the listeners that the user changed something on the page. */
	protected void firePreferencesChanged(final IPreferencesEditor source) {
		for (final PreferencesChangeListener listener : m_listeners) {
			listener.preferencesChanged(source);
		}
	}
}
