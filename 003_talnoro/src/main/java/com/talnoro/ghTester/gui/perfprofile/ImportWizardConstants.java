/*
 * Holds the string keys that name the values the import wizard stores, such as the project, the
 * spreadsheet importer and APM data; the NON-NLS markers keep them out of translation.
 */
package com.talnoro.ghTester.gui.perfprofile;

public class ImportWizardConstants {
    public static final String PROJECT_PROPERTY = "project"; //$NON-NLS-1$
    public static final String WORKBENCH_WINDOW_FRAME_PROPERTY = "workbench.window.frame"; //$NON-NLS-1$
    public static final String PHASE_TABLE_MODEL_PROPERTY = "phase.table.model"; //$NON-NLS-1$
    public static final String SPREADSHEET_IMPORTER_PROPERTY = "spreadsheet.importer"; //$NON-NLS-1$
    public static final String APM_CONNECTION = "apm.connection"; //$NON-NLS-1$
    public static final String APM_CSV_DATA = "apm.csv.data"; //$NON-NLS-1$
}
