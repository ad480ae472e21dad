/*
 * Keys for the values that the wizard panels pass through the WizardContext, each written by one
 * class and cast back by another.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.importMonitors;

final class ImportMonitorsWizardConstants {
    static final String PROJECT_PROPERTY    = "project";
    static final String MONITORS_MODEL_PROPERTY    = "model";
    static final String IMPORT_FILE_LOCATION_PROPERTY    = "importFileLocation";
    static final Object REMOVE_EXISTING_MONITORS_PROPERTY = "removeExistingMonitors";

    private ImportMonitorsWizardConstants() {

    }
}
