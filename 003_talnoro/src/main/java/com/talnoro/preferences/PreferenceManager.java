package com.talnoro.preferences;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.PreferencePlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes preferences by key: the user's value from {@link WorkspacePreferences}, else
 * the default that a {@link PreferencePlugin} extension declares. The preference pages that A3
 * plug-ins contribute (extensions of {@link IPreferencesEditor}) are found here by their ID.
 */
public final class PreferenceManager {

	private static final PreferenceManager INSTANCE = new PreferenceManager();

	private PreferenceManager() {
	}

	public static PreferenceManager getInstance() {
		return INSTANCE;
	}

	/** @return the user's value, else the declared default, else null */
	public String getValue(final String key) {
		final String value = WorkspacePreferences.getInstance().getPreference(key);
		if (value != null) {
			return value;
		}
		for (final ServiceReference<PreferencePlugin> reference : ServiceRegistry.getServiceReferences(PreferencePlugin.EXTENSION_POINT_ID)) {
			final PreferencePlugin plugin = reference.getService();
			if (plugin != null && key.equals(plugin.getKey())) {
				return plugin.getDefaultValue();
			}
		}
		return null;
	}

	public void setValue(final String key, final String value) {
		WorkspacePreferences.getInstance().setPreference(key, value);
	}

	/** @return the IDs of the contributed preference pages, in the order of registration */
	public List<String> getPreferenceEditorIDs() {
		final List<String> ids = new ArrayList<String>();
		for (final ServiceReference<IPreferencesEditor> reference : ServiceRegistry.getServiceReferences(IPreferencesEditor.class)) {
			ids.add(reference.getUniqueIdentifier());
		}
		return ids;
	}

	/** @return the contributed page of that ID, or null */
	public IPreferencesEditor getPreferenceEditor(final String id) {
		for (final ServiceReference<IPreferencesEditor> reference : ServiceRegistry.getServiceReferences(IPreferencesEditor.class)) {
			if (reference.getUniqueIdentifier().equals(id)) {
				return reference.getService();
			}
		}
		return null;
	}
}
