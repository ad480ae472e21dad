package com.talnoro.preferences.api;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A page of the preferences dialog. Its component edits a copy of the values; applyChanges
 * writes them to the preferences. The page tells its listeners when the user changes something,
 * so that the dialog knows which pages to apply.
 */
public interface IPreferencesEditor {

	/** Told when the user changes something on a page. */
	interface PreferencesChangeListener {
		void preferencesChanged(IPreferencesEditor source);
	}

	String getDescription();

	Icon getIcon();

	JPanel getComponent();

	void applyChanges();

	void addPreferencesChangeListener(PreferencesChangeListener listener);

	void removePreferencesChangeListener(PreferencesChangeListener listener);
}
