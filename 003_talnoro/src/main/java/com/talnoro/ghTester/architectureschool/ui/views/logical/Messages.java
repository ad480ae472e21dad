/*
 * Holds the localized tooltips for the switch-view button; NLS fills the public static fields from
 * the messages bundle when the class loads.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.talnoro.ghTester.architectureschool.ui.views.logical.messages"; //$NON-NLS-1$
	public static String LogicalViewPart_switchToDiagramView;
	public static String LogicalViewPart_switchToTreeView;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
