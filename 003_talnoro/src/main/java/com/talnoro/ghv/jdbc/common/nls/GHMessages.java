package com.talnoro.ghv.jdbc.common.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages class. Each public field name matches a key of GHMessages.properties in
 * this package; the static block fills the fields when the class loads. Callers read a text by its
 * key through {@link #getInstance()} and {@link #getValue(String)}.
 */
public class GHMessages extends NLS {

    private static final String BUNDLE_NAME = "com.talnoro.ghv.jdbc.common.nls.GHMessages"; //$NON-NLS-1$

    private static final GHMessages INSTANCE = new GHMessages();

    public static String TableDataEditor_failedToOpenAssociatedResult;
    public static String TableDataEditor_simulationDatabaseEditor;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
    }

    private GHMessages() {
    }

    public static GHMessages getInstance() {
        return INSTANCE;
    }

    /**
     * @return the text of the field named by key, or the key itself where the class has no such field
     */
    public String getValue(String key) {
        try {
            return (String) GHMessages.class.getField(key).get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return key;
        }
    }
}
