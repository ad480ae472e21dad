package com.talnoro.common.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages class. Each public field name matches a key of GHMessages.properties in
 * this package; the static block fills the fields when the class loads.
 */
public class GHMessages extends NLS {

    private static final String BUNDLE_NAME = "com.talnoro.common.nls.GHMessages"; //$NON-NLS-1$

    public static String ContentCaptureActionFactory_openExternally;
    public static String GHFileChooser_confirm;
    public static String GHFileChooser_overwriteExistingFile;
    public static String LookAndFeelPreferences_lookAndFeel;
    public static String LookAndFeelPreferences_monospacedFont;
    public static String LookAndFeelPreferences_proportionalFont;
    public static String LookAndFeelPreferences_size;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
    }

    private GHMessages() {
    }
}
