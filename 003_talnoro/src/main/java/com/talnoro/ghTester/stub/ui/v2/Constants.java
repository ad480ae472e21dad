/*
 * Holds property names that stub editor views use for change events.
 */
package com.talnoro.ghTester.stub.ui.v2;

public final class Constants {
    public static final String STATE_TRANSITION_PANEL_CHANGED = "transitionSelection";
    public static final String DIRTY_PROPERTY = "dirty";

    private Constants() {}
}
