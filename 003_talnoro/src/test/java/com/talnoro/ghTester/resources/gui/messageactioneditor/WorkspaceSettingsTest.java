/*
 * Checks how the workspace's message expansion level becomes a build depth. Both "*" and "0" mean
 * no limit and give Integer.MAX_VALUE, while a number such as "4" is used as it is.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.preferences.WorkspacePreferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The depth to which messages are built, read from the workspace's message expansion level. */
class WorkspaceSettingsTest {

	@AfterEach
	void unset() {
		// The level is kept in a shared preferences singleton, so it is cleared after each test
		// and does not leak into later ones.
		WorkspacePreferences.getInstance().setPreference("Workspace.messageExpansionLevel", (String) null);
	}

	@Test
	void theUnlimitedExpansionLevelsBuildWithoutALimit() {
		for (final String unlimited : new String[] { "*", "0" }) {
			WorkspacePreferences.getInstance().setPreference("Workspace.messageExpansionLevel", unlimited);
			assertEquals(Integer.MAX_VALUE, WorkspaceSettings.getInstance().getMaxDepth(), unlimited);
		}
		WorkspacePreferences.getInstance().setPreference("Workspace.messageExpansionLevel", "4");
		assertEquals(4, WorkspaceSettings.getInstance().getMaxDepth());
	}
}
