package com.talnoro.common.app.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages class. Each public field name matches a key of GHMessages.properties in
 * this package; the static block fills the fields when the class loads.
 */
public class GHMessages extends NLS {

    private static final String BUNDLE_NAME = "com.talnoro.common.app.nls.GHMessages"; //$NON-NLS-1$

    public static String Application_failedToStart;
    public static String Application_failedToStartIDS;
    public static String Application_failedToStopIDS;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
    }

    private GHMessages() {
    }
}
