/*
 * Shared status results for quality-management export jobs: success, validation failure and
 * failure. Their codes count up from IStatus.OK, which is 0, giving 0, 1 and 2, and their
 * severities are OK, WARNING and ERROR.
 */
package com.talnoro.ghTester.qualitymanagement;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface ExportJob {

	public static final int SUCCESS_CODE = IStatus.OK;
	public static final int INVALID_CODE = SUCCESS_CODE + 1;
	public static final int FAILURE_CODE = INVALID_CODE + 1;

	public static final IStatus SUCCESS = new Status(IStatus.OK, "com.talnoro.ghTester", SUCCESS_CODE, "Successful", null);
	public static final IStatus INVALID = new Status(IStatus.WARNING, "com.talnoro.ghTester", INVALID_CODE, "Validation Failed", null);
	public static final IStatus FAILURE = new Status(IStatus.ERROR, "com.talnoro.ghTester", FAILURE_CODE, "Failure", null);
}
