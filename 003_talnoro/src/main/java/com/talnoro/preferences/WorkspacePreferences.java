package com.talnoro.preferences;

import java.awt.Color;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The workspace preferences of the user: string values by key, read and written by the whole
 * workbench. The values come from the storage strategy when it is set, and go back to it on
 * {@link #save()}. Every set tells the listeners, with the old and the new value. Typed getters
 * read the text and fall back to the given default when it is missing or does not parse; colours
 * are stored as "red,green,blue".
 */
public final class WorkspacePreferences {

	private static final WorkspacePreferences INSTANCE = new WorkspacePreferences();

	private final Properties m_properties = new Properties();
	private final List<WorkspacePreferencesListener> m_listeners = new CopyOnWriteArrayList<WorkspacePreferencesListener>();
	private volatile WorkspacePreferencesStorageStrategy m_storage;

	private WorkspacePreferences() {
	}

	public static WorkspacePreferences getInstance() {
		return INSTANCE;
	}

	/** Sets where the preferences are stored, and loads them from there. */
	public void setStorage(final WorkspacePreferencesStorageStrategy storage) {
		m_storage = storage;
		if (storage != null) {
			final Properties loaded = new Properties();
			storage.load(loaded);
			synchronized (m_properties) {
				m_properties.clear();
				m_properties.putAll(loaded);
			}
		}
	}

	/** Stores the preferences through the storage strategy; without one, nothing is stored. */
	public void save() {
		final WorkspacePreferencesStorageStrategy storage = m_storage;
		if (storage != null) {
			final Properties copy = new Properties();
			synchronized (m_properties) {
				copy.putAll(m_properties);
			}
			storage.save(copy);
		}
	}

	public void addWorkspacePreferencesListener(final WorkspacePreferencesListener listener) {
		if (listener != null && !m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	public void removeWorkspacePreferencesListener(final WorkspacePreferencesListener listener) {
		m_listeners.remove(listener);
	}

	/** @return the value, or null when the preference is not set */
	public String getPreference(final String name) {
		return m_properties.getProperty(name);
	}

	public String getPreference(final String name, final String defaultValue) {
		final String value = getPreference(name);
		return value == null ? defaultValue : value;
	}

	public boolean getPreference(final String name, final boolean defaultValue) {
		final String value = getPreference(name);
		return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public int getPreference(final String name, final int defaultValue) {
		final String value = getPreference(name);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public long getPreference(final String name, final long defaultValue) {
		final String value = getPreference(name);
		try {
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	/** @return the constant whose name is stored, or the default when none or no such constant */
	public <E extends Enum<E>> E getPreference(final String name, final E defaultValue) {
		final String value = getPreference(name);
		if (value == null || defaultValue == null) {
			return defaultValue;
		}
		try {
			return Enum.valueOf(defaultValue.getDeclaringClass(), value.trim());
		} catch (final IllegalArgumentException e) {
			return defaultValue;
		}
	}

	/** Sets the value (null removes the preference) and tells the listeners. */
	public void setPreference(final String name, final String value) {
		final String old;
		synchronized (m_properties) {
			old = m_properties.getProperty(name);
			if (value == null) {
				m_properties.remove(name);
			} else {
				m_properties.setProperty(name, value);
			}
		}
		final WorkspacePreferencesEvent event = new WorkspacePreferencesEvent(this, name, old, value);
		for (final WorkspacePreferencesListener listener : m_listeners) {
			listener.preferencesChanged(event);
		}
	}

	public void setPreference(final String name, final boolean value) {
		setPreference(name, Boolean.toString(value));
	}

	public void setPreference(final String name, final int value) {
		setPreference(name, Integer.toString(value));
	}

	public void setPreference(final String name, final Long value) {
		setPreference(name, value == null ? null : value.toString());
	}

	/** Stores the constant's name; null removes the preference. */
	public void setPreference(final String name, final Enum<?> value) {
		setPreference(name, value == null ? null : value.name());
	}

	public Color getColourPreference(final String name, final Color defaultColour) {
		final String value = getPreference(name);
		if (value == null) {
			return defaultColour;
		}
		final String[] parts = value.split(","); //$NON-NLS-1$
		if (parts.length != 3) {
			return defaultColour;
		}
		try {
			return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		} catch (final IllegalArgumentException e) {
			return defaultColour;
		}
	}

	/** Stores the colour as "red,green,blue"; null removes the preference. */
	public void setColorPreference(final String name, final Color colour) {
		setPreference(name, colour == null ? null : colour.getRed() + "," + colour.getGreen() + "," + colour.getBlue()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
