package com.talnoro.ghTester.bpm.util;

/**
 * Some common constants to keep all magic strings at a central place.
 *
 */
public class Constants {

    /**
     * Property name passed with panel change notifications.
     */
    public static final String PANEL_CHANGED_PROPERTY = "panel_changed_property";

}
