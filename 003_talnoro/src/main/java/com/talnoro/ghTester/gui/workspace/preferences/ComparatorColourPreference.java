package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Color;

/**
 * The definition of the colour preferences for test and environment comparison.
 * The comparison highlights these type of differences.
 */
public enum ComparatorColourPreference {

    /**
     * Declaration order is the order values() returns, so reordering entries changes that order.
     */
    MODIFIED_PREFERENCE(GHMessages.ComparatorColourPreference_modified, "Workspace.comparisonModifiedColor", SharedColors.PASTEL_GREEN), //$NON-NLS-1$

    ADDED_PREFERENCE(GHMessages.ComparatorColourPreference_added, "Workspace.comparisonAddedColor", SharedColors.PASTEL_ORANGE), //$NON-NLS-1$

    REMOVED_PREFERENCE(GHMessages.ComparatorColourPreference_removed, "Workspace.comparisonRemovedColor", SharedColors.PASTEL_RED), //$NON-NLS-1$

    IGNORED_PREFERENCE(GHMessages.ComparatorColourPreference_ignored, "Workspace.comparisonIgnoredColor", SharedColors.LIGHT_SILVER), //$NON-NLS-1$

    /**
     * The default is plain Color.RED rather than one of the SharedColors pastels.
     */
    MOVED_PREFERENCE(GHMessages.ComparatorColourPreference_moved, "Workspace.comparisonMovedColor", Color.RED), //$NON-NLS-1$

    /**
     * This is the only entry with an empty preference key. Every other key follows the
     * Workspace.comparison...Color pattern.
     */
    TOTAL_PREFERENCE(GHMessages.ComparatorColourPreference_total, "", Color.GRAY), //$NON-NLS-1$

    ;

    /** A descriptive name for this preference */
    private String description;

    /** The key to the preference */
    private String preferenceKey;

    /** The colour to be used, if no colour is set by the user. */
    private final Color defaultColor;

    /**
     * Creates the diff colour preferences. These colours are used to highlight
     * differences in a comparison.
     *
     * @param preferenceText
     *            The text on the Gui page. A descriptive wording.
     * @param preference
     *            The preference key, e.g. Workspace.<name>.
     * @param defaultColour
     *            The default colour. This should match the above description
     *            (colour).
     */
    private ComparatorColourPreference(final String preferenceText, final String preference, final Color defaultColour) {
        // description and preferenceKey are private and set only here, so they never change after
        // construction even though they are not final.
        this.description = preferenceText;
        this.preferenceKey = preference;
        this.defaultColor = defaultColour;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPreferenceKey() {
        return this.preferenceKey;
    }

    /**
     * Gets the default colour to use.
     *
     * @return The default colour in case no colour is set by the user.
     */
    public Color getDefaultColor() {
        return this.defaultColor;
    }
}
