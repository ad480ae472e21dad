package com.talnoro.ghTester.mercury.resourceselection;

/**
 * Defines constants used for the QC actions/actions processors.
 */
public class QCConstants {
	/**
	 * Option and flag keys. Changing a value changes the key every caller must supply, so the
	 * values must stay unique.
	 */
	public static final String PATH_OPTION = "path"; //$NON-NLS-1$
	public static final String BATCH_FLAG = "batch"; //$NON-NLS-1$
	public static final String PROJECT_OPTION = "project"; //$NON-NLS-1$
	public static final String CONTAINER = "container";	//$NON-NLS-1$
	public static final String RESOURCE_OPTION = "resource"; //$NON-NLS-1$
	public static final String OPEN_RESOURCE_OPTION = "openResource"; //$NON-NLS-1$
	public static final String RESOURCE_DISPLAY_NAME_OPTION = "resourceDisplayName"; //$NON-NLS-1$
	public static final String REFRESH_FLAG = "refresh"; //$NON-NLS-1$
	public static final String SHOW_HISTORY_FLAG = "showHistory"; //$NON-NLS-1$
	public static final String TEST_HTML_FILE = "test.html"; //$NON-NLS-1$
	public static final String TEST_ENV_FILE = "test.envs"; //$NON-NLS-1$
	public static final String TEST_PROPS_FILE = "test.props"; //$NON-NLS-1$
	public static final String FS_ROOT = "fsRoot";	//$NON-NLS-1$
	public static final String APP_SCAN_PROXY_HOST = "appScanProxyHost"; //$NON-NLS-1$
	public static final String APP_SCAN_PROXY_PORT = "appScanProxyPort"; //$NON-NLS-1$
	
	/**
	 * Return codes must stay distinct from each other. 0 is processed OK, 1 is cancelled and -1
	 * defers, so none of them can be reused for another outcome.
	 */
	public static final int QC_RETVAL_INVALID_RESOURCE_FOR_REFRESH = 0xCB;
	
	/** Processed Ok result */
	public static final int QC_RETVAL_PROCESSED_OK = 0x0;
	
	/** Cancelled by the user */
	public static final int QC_RETVAL_CANCELLED = 0x1;
	/** Defer to the old controller. */
	public static final int QC_RETVAL_DEFER_TO_OLD = -0x1;
	/** Batches arrangement for the QC Connection is not valid. */
	public static final int QC_RETVAL_BATCH_RESULTS_INVALID = 9001;
	public static final int QC_RETVAL_BATCH_BACK = 9002;

	
	/** Return value from QC but no further details available. */
	public static final int RETVAL_UNEXPECTED = -9000;

	public static final String QC_TEST_VARIABLE_ID = "TEST/QC/TEST"; //$NON-NLS-1$
	public static final String QC_TESTSET_VARIABLE_ID = "TEST/QC/TESTSET"; //$NON-NLS-1$
}
