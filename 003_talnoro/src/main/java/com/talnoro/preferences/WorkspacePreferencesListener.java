package com.talnoro.preferences;

import java.util.EventListener;

/** Told each time a workspace preference is set. */
public interface WorkspacePreferencesListener extends EventListener {

	void preferencesChanged(WorkspacePreferencesEvent event);
}
