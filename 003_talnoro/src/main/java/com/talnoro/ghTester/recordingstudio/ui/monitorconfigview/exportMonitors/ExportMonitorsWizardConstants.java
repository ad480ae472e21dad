package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.exportMonitors;

/**
 * This class contains the PROPERTY keys for the wizard context
 * of the export monitors wizard.
 *
 */
final class ExportMonitorsWizardConstants {
	
	private ExportMonitorsWizardConstants() {
		
	}
	
	/**
	 * These are keys in one shared wizard context, so each value must differ from the others.
	 */
	static final String PROJECT_PROPERTY = "project"; 
	
	static final String SELECTED_MONITOR_IDS_PROPERTY = "selected IDs"; 
	
	static final String MONITORS_MODEL_PROPERTY = "model"; 
}
