/*
 * Defines four string constants naming the event viewer, project, workbench window frame and
 * monitor state model properties, marked NON-NLS so they are not translated.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.export;

public class ExportEventsWizardConstants {

	public static final String EVENT_VIEWER_PROPERTY = "event.viewer"; //$NON-NLS-1$
	public static final String PROJECT_PROPERTY = "project";//$NON-NLS-1$
	public static final String WORKBENCH_WINDOW_FRAME_PROPERTY = "workbench.window.frame";//$NON-NLS-1$
	public static final String MONITOR_STATE_MODEL_PROPERTY = "monitorStateModel";//$NON-NLS-1$

}
