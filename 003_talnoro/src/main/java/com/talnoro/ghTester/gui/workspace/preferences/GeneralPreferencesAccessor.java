package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.preferences.WorkspacePreferences;

/**
 * Reads the general workspace preferences that {@link GeneralPreferences} edits, under the same keys.
 */
public class GeneralPreferencesAccessor {

	static final String AUTO_SAVE_ON_RUN = "Workspace.autoSaveOnRun"; //$NON-NLS-1$
	static final String RUN_TESTS_IN_PARALLEL = "run_tests_in_parallel"; //$NON-NLS-1$
	static final String CREATE_PHYSICAL_RESOURCE_WITH_NEW_LOGICAL = "create_physical_resource_with_new_logical"; //$NON-NLS-1$
	static final String RUN_FROM_DISK = "Workspace.runFromDisk"; //$NON-NLS-1$

	private GeneralPreferencesAccessor() {
	}

	/**
	 * @return true when dirty editors are saved without asking before a run. GeneralPreferences
	 *         stores the flag as the text "true" or "false".
	 */
	public static boolean isAutoSaveOnRun() {
		return Boolean.TRUE.toString().equals(WorkspacePreferences.getInstance().getPreference(AUTO_SAVE_ON_RUN, Boolean.FALSE.toString()));
	}

	/**
	 * @return the default for running the tests of a "run test" step in parallel
	 */
	public static boolean isRunTestsInParallel() {
		return WorkspacePreferences.getInstance().getPreference(RUN_TESTS_IN_PARALLEL, false);
	}

	/**
	 * @return true when a new logical resource gets a physical resource of its own
	 */
	public static boolean isCreatePhysicalResourceWithNewLogical() {
		return WorkspacePreferences.getInstance().getPreference(CREATE_PHYSICAL_RESOURCE_WITH_NEW_LOGICAL, true);
	}

	/**
	 * @return true when runs read resources as saved on disk, false when they take the content of
	 *         open editors
	 */
	public static boolean isRunFromDisk() {
		return WorkspacePreferences.getInstance().getPreference(RUN_FROM_DISK, false);
	}
}
