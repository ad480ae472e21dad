/*
 * Static accessors that read and write test editor and timeout settings through the shared
 * WorkspacePreferences instance, plus the key names other classes use. No state is kept here:
 * every getter queries the preferences instance again, so callers always see the latest stored
 * value.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionEditorPosition;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.GeneralUtils;

/**
 * Holds only static members and a private constructor, so it is used purely through its static
 * methods.
 */
public final class TestEditorPreferencesAccessor {
	private TestEditorPreferencesAccessor() {
		// Not instantiatable
	}

	public static final String	MISSING_BUSINESS_DESCRIPTION_COLOR	= "Workspace.missingBusinessDescriptionColor";
	public static final String	RENDER_COMMENTS_AS_HTML				= "Workspace.renderCommentsAsHTML";

	public static final String	CURRENT_EDITOR_VIEW					= "Workspace.currentEditorView";
	public static final String	TECHNICAL_VIEW						= "technicalView";
	public static final String	BUSINESS_VIEW						= "businessView";

	/** The preference for the way the action editor should be displayed. */
	public static final String	ACTION_EDITOR						= "actionEditor";

	/**
	 * Package-private key; the stored value is a presence marker rather than a boolean (see
	 * applyChangesAutomatically).
	 */
	static final String			APPLY_CHANGES_AUTOMATICALLY			= "applyChangesAutomatically";

	/**
	 * TimeoutComponent in this package reads these two keys through the getters below and writes
	 * them directly in its applyChanges.
	 */
	static final String			TIMEOUT_PREFERENCE					= "subscriber.timeout";
	static final String			TIMEOUT_TOLERANCE_PREFERENCE		= "default.timeout.tolerance";
	/**
	 * Defaults are strings because the timeout getters use the String-valued getPreference
	 * overload and return the raw text.
	 */
	static final String			DEFAULT_TIMEOUT_MS					= "5000";
	static final String			DEFAULT_TIMEOUT_TOLERANCE_MS		= "5000";

	public static ActionEditorPosition getActionEditorPosition() {
		// Popup is passed as the fallback value, so the editor is treated as a popup when no
		// usable name is stored.
		return GeneralUtils.getEnumForName(ActionEditorPosition.class, WorkspacePreferences.getInstance().getPreference(ACTION_EDITOR), ActionEditorPosition.Popup);
	}

	public static boolean isActionEditorDocked() {
		// Docked means any position other than Popup.
		return getActionEditorPosition() != ActionEditorPosition.Popup;
	}

	public static boolean isApplyChangesAutomatically() {
		// Any non-null stored value counts as true; the content is not inspected.
		return WorkspacePreferences.getInstance().getPreference(APPLY_CHANGES_AUTOMATICALLY, (String) null) != null;
	}

	public static void applyChangesAutomatically(boolean applyAutomatically) {
		// True stores the marker "checked" and false passes null, matching the non-null test in
		// isApplyChangesAutomatically.
		WorkspacePreferences.getInstance().setPreference(APPLY_CHANGES_AUTOMATICALLY, applyAutomatically ? "checked" : null);
	}

	public static boolean isRestartResourcesAutomatically() {
		// Uses the boolean overload with a literal key and false as default; the key string here
		// and in the setter below must stay identical.
		return WorkspacePreferences.getInstance().getPreference("restart_resources_automatically", false);
	}

	public static void restartResourcesAutomatically(boolean restartAutomatically) {
		WorkspacePreferences.getInstance().setPreference("restart_resources_automatically", restartAutomatically);
	}

	public static String getTimeout() {
		return WorkspacePreferences.getInstance().getPreference(TIMEOUT_PREFERENCE, DEFAULT_TIMEOUT_MS);
	}

	public static String getTimeoutTolerance() {
		return WorkspacePreferences.getInstance().getPreference(TIMEOUT_TOLERANCE_PREFERENCE, DEFAULT_TIMEOUT_TOLERANCE_MS);
	}
}
