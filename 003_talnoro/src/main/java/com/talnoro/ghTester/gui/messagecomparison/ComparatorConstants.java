/*
 * Holds shared keys and names for the message comparison view: a preference key, divider-location
 * keys for the split panes, property names for navigation events, default side labels, and an enum
 * naming the four trees. ComparatorFrame listens for NEXT and PREVIOUS as property names.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.nls.GHMessages;

public final class ComparatorConstants {

    public static final String ALWAYS_APPLY_CHANGES_PREFERENCE = "Workspace.Comparison.ApplyChanges";

    /**
     * These keys store divider positions and hidden state for the main and comparison split panes,
     * and they are visible only inside this package.
     */
    static final String MAIN_SPLIT_PANE_DIVIDER_LOCATION_H = "messageComparisonLogDivLocation";
    static final String MAIN_SPLIT_PANE_KEEP_HIDDEN = "messageComparisonLogKeepHidden";
    static final String MAIN_SPLIT_PANE_LAST_DIVIDER_LOCATION_H = "messageComparisonLastLogDivLocation";

    static final String COMPARISON_SPLIT_PANE_DIVIDER_LOCATION_H = "messageComparisonDivLocation";
    static final String COMPARISON_SPLIT_PANE_LAST_DIVIDER_LOCATION_H = "messageComparisonLastDivLocation";
    static final String COMPARISON_SPLIT_PANE_DIVIDER_LOCATION_V = "messageComparisonVerticalDivLocation";
    static final String COMPARISON_SPLIT_PANE_KEEP_HIDDEN = "messageComparisonKeepHidden";

    /**
     * These are property-change names for moving between data sources and for whether a move is
     * possible.
     */
    public static final String NEXT = "next";
    public static final String PREVIOUS = "previous";
    public static final String HAS_NEXT = "has_next";
    public static final String HAS_PREVIOUS = "has_previous";

    public static final String ALWAYS_KEEP_REPAIRS = "comparator.alwaysKeepRepairs";
    
    /**
     * The labels are read from GHMessages once, when the class is initialised.
     */
    static final String DEFAULT_LHS_LABEL = GHMessages.ComparatorConstants_expected;
    static final String DEFAULT_RHS_LABEL = GHMessages.ComparatorConstants_actual;
    
    /**
     * TreeContext tells apart the header and message trees on the left and right sides.
     */
    enum TreeContext {
        RIGHT_HEADER,
        LEFT_HEADER,
        RIGHT_MESSAGE,
        LEFT_MESSAGE
    }
}
