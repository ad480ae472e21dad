/*
 * Checks the WorkspacePreferences singleton. A storage strategy supplies its values: setting a
 * storage loads what it holds or its defaults, and save writes "workspace.props" into the profile
 * folder. Values come back as strings, and the typed getters parse them, returning the given
 * default when a value is missing or cannot be parsed. A listener added to the instance gets one
 * event for each setPreference call made while it is added. The instance is shared by both tests.
 */
package com.talnoro.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.ghTester.gui.workspace.preferences.GHTesterWorkspacePreferencesStorageStrategy;
import com.talnoro.utils.GeneralUtils;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WorkspacePreferencesTest {

	@BeforeAll
	static void profileInATemporaryHome() throws Exception {
		// Points user.home at a new temporary directory before creating the profile folder, so the
		// save below writes under that directory.
		System.setProperty("user.home", Files.createTempDirectory("prefs").toString());
		GeneralUtils.getProfilePath().mkdirs();
	}

	@Test
	void storedAndReadBackWithListenersTold() {
		final WorkspacePreferences prefs = WorkspacePreferences.getInstance();
		prefs.setStorage(new GHTesterWorkspacePreferencesStorageStrategy());
		// A new storage supplies its defaults, held as strings: the preview row limit reads as
		// "25".
		assertEquals("25", prefs.getPreference("Workspace.maxPreviewRows"), "the storage's defaults are loaded");
		assertEquals(new Color(179, 0, 0), prefs.getColourPreference("Workspace.consoleErrorColor", Color.BLACK));

		final List<WorkspacePreferencesEvent> events = new ArrayList<>();
		final WorkspacePreferencesListener listener = events::add;
		prefs.addWorkspacePreferencesListener(listener);
		// The int 40 is stored as "40". The event reports the old value "25" and the new value
		// "40" as strings.
		prefs.setPreference("Workspace.maxPreviewRows", 40);
		prefs.setColorPreference("Workspace.generalNullColor", new Color(1, 2, 3));
		prefs.setPreference("Workspace.timeUnit", TimeUnit.MINUTES);
		prefs.removeWorkspacePreferencesListener(listener);
		// Set after the listener was removed, so only the three earlier changes produce events.
		prefs.setPreference("Workspace.notHeard", true);

		assertEquals(3, events.size());
		assertSame(prefs, events.get(0).getPreferences());
		assertEquals("Workspace.maxPreviewRows", events.get(0).getPreferenceName());
		assertEquals("25", events.get(0).getOldValue());
		assertEquals("40", events.get(0).getNewValue());

		prefs.save();
		assertEquals(true, new File(GeneralUtils.getProfilePath(), "workspace.props").isFile());
		// Changed after the save and not saved itself. Setting a new storage reloads from the
		// file, so 40 comes back instead of this text.
		prefs.setPreference("Workspace.maxPreviewRows", "not saved");
		prefs.setStorage(new GHTesterWorkspacePreferencesStorageStrategy());

		assertEquals(40, prefs.getPreference("Workspace.maxPreviewRows", 0));
		assertEquals(new Color(1, 2, 3), prefs.getColourPreference("Workspace.generalNullColor", Color.GRAY));
		assertEquals(TimeUnit.MINUTES, prefs.getPreference("Workspace.timeUnit", TimeUnit.SECONDS));
		// Set after the listener was removed but before the save, so it was written out and reads
		// back as true.
		assertEquals(true, prefs.getPreference("Workspace.notHeard", false));
	}

	@Test
	void typedReadsFallBackToTheirDefaults() {
		final WorkspacePreferences prefs = WorkspacePreferences.getInstance();
		// "x,y" does not parse as an int, long, colour or TimeUnit, so each typed read returns its
		// default.
		prefs.setPreference("Workspace.bad", "x,y");
		assertEquals(7, prefs.getPreference("Workspace.bad", 7));
		assertEquals(9L, prefs.getPreference("Workspace.bad", 9L));
		assertEquals(Color.GRAY, prefs.getColourPreference("Workspace.bad", Color.GRAY));
		assertEquals(TimeUnit.DAYS, prefs.getPreference("Workspace.bad", TimeUnit.DAYS));
		// Setting null clears the value: the plain read gives null, and the read with a default
		// gives "d".
		prefs.setPreference("Workspace.bad", (String) null);
		assertNull(prefs.getPreference("Workspace.bad"));
		assertEquals("d", prefs.getPreference("Workspace.bad", "d"));
	}
}
