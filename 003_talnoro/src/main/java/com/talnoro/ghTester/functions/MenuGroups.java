package com.talnoro.ghTester.functions;

import com.talnoro.ghTester.nls.GHMessages;

/**
* Constants containing the menu groups.
*
*/
public class MenuGroups {
    /**
     * Every group except OTHER ends with this, so appending an item name gives a path such as
     * "<maths label>/abs".
     */
    public static final String SEPARATOR = "/";

    /** The constant string of menu item assertions. */
    public static final String ASSERTION = GHMessages.MenuGroups_assertion + SEPARATOR;
    /** The constant string of menu item maths. */
    public static final String MATHS = GHMessages.MenuGroups_maths + SEPARATOR;
    /** The constant string of menu item string. */
    public static final String STRING = GHMessages.MenuGroups_string + SEPARATOR;

    /** The constant string of menu item other. */
    public static final String OTHER = GHMessages.MenuGroups_other;

}
