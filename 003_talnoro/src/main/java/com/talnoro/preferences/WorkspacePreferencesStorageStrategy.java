package com.talnoro.preferences;

import java.util.Properties;

/**
 * Where the workspace preferences live: {@link WorkspacePreferences} asks its strategy to fill the
 * properties when it is set, and to store them on {@link WorkspacePreferences#save()}.
 */
public interface WorkspacePreferencesStorageStrategy {

	/** Fills p with the stored preferences (and any defaults). */
	void load(Properties p);

	/** Stores the current preferences. */
	void save(Properties current);
}
