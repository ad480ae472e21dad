/*
 * Builds the initial Recording Studio layout by enabling view workspace mode and placing the
 * monitor, monitor configuration, trigger configuration, event monitor properties and guide views.
 */
package com.talnoro.ghTester.recordingstudio.ui;

import com.talnoro.eclipse.ui.IPageLayout;
import com.talnoro.eclipse.ui.IPerspectiveFactory;

public class RecordingStudioPerspective implements IPerspectiveFactory {

	public static final String ID = "_com.talnoro.ghTester.recordingstudio";
	public static final String LABEL = "Recording Studio"; //$NON-NLS-1$

	@Override
	public void createInitialLayout(final IPageLayout layout) {

		layout.enableViewWorkspaceMode();

		// Views are added in order, so the monitor view is placed first. The trigger configuration
		// view uses the same placement arguments as the monitor configuration view, except that
		// only the monitor configuration view passes true as the last argument.
		layout.addView("_com.talnoro.ghTester.recordingstudio.monitorview", 16, 1, false, 0.7f, -1.0f, false);
		layout.addView("_com.talnoro.ghTester.recordingstudio.monitorconfigview", 8, 1, false, 0.3f, 0.6f, true);
		
		layout.addView("_com.talnoro.ghTester.recordingstudio.triggerconfigview", 8, 1, false, 0.3f, 0.6f, false);
		layout.addView("_com.talnoro.ghTester.recordingstudio.eventmonitorpropertiesview", 8, 2, false, 0.3f, 0.4f, false);
		layout.addView("guide_view", 4, 1, true, 0.3f, -1.0f, false);
	}
}
