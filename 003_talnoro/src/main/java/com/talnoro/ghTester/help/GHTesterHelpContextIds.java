package com.talnoro.ghTester.help;

/**
 * Each help context ID is PLUGIN_ID_PREFIX plus a suffix, so changing the prefix changes every ID.
 */
public class GHTesterHelpContextIds {
    /** Full prefix used by context IDs. Shared by plug-in ID. */
    public static final String PLUGIN_ID_PREFIX = "com.talnoro.help.GHTester.";

    /** "Open Logical View" tree view */
    public static final String LOGICAL_VIEW_CONTEXT_ID = PLUGIN_ID_PREFIX + "12";

    /** "Environment Settings" dialog */
    public static final String ENVIRONMENT_DIALOG_CONTEXT_ID = PLUGIN_ID_PREFIX + "5";

    /** "Project Settings" dialog */
    public static final String PROJECT_SETTINGS_CONTEXT_ID = PLUGIN_ID_PREFIX + "7";
}
