/*
 * Names the categories of a message comparison (added, moved, modified, removed, ignored and a
 * total). Each category has a label, a workspace preference key for its colour, and the colour
 * used by default.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import java.awt.Color;

public enum MessageComparisonPreferencesEnum {

    // CHECKSTYLE:OFF
    ADDED_PREFERENCE ("Added",     "Workspace.comparisonAddedColor",    SharedColors.PASTEL_ORANGE),
    MOVED_PREFERENCE ("Moved",     "Workspace.comparisonMovedColor",    Color.RED),
    MODIFIED_PREFERENCE ("Modified",  "Workspace.comparisonModifiedColor", SharedColors.PASTEL_GREEN),
    REMOVED_PREFERENCE ("Removed",   "Workspace.comparisonRemovedColor",  SharedColors.PASTEL_RED),
    IGNORED_PREFERENCE ("Ignored",   "Workspace.comparisonIgnoredColor",  SharedColors.LIGHT_SILVER),
    TOTAL_PREFERENCE ("Total",    "", Color.GRAY);
    // CHECKSTYLE:ON
    
    private String preferenceKey;
    
    private String description;
    
    private final Color defaultColor;

    /**
     * Arguments run description, key, colour, the same order as in the constant declarations
     * above.
     */
    private MessageComparisonPreferencesEnum(final String description, final String preferenceKey, final Color defaultColor) {
        this.description = description;
        this.preferenceKey = preferenceKey;
        this.defaultColor = defaultColor;
    }

    public String getPreferenceKey() {
        return preferenceKey;
    }

    public String getDescription() {
       return description;
    }

    public Color getDefaultColor() {
        return defaultColor;
    }
}
