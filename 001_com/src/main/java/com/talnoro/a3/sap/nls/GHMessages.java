/*
 * Holds localized strings for the IDoc schema source; the static block has Eclipse NLS load the
 * bundle named by BUNDLE_NAME and assign each public static String field the value whose key
 * matches its name.
 */
package com.talnoro.a3.sap.nls;

import org.eclipse.osgi.util.NLS;

public class GHMessages extends NLS {
	private static final String BUNDLE_NAME = "com.talnoro.a3.sap.nls.GHMessages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
	}

	public static String IDocSchemaSource_connectionFailed;
	public static String IDocSchemaSource_IDocs;
	public static String IDocSchemaSource_syncFailed;
	public static String IDocSchemaSource_fetchingIDocs;
	public static String IDocSchemaSource_processingException;

	public static String IDocSchemaSource_appServerIDocs;

	public static String IDocSchemaSource_noIDocsSelected;

	private GHMessages() {
	}
}
