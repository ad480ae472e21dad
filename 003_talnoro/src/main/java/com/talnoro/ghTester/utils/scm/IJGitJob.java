/*
 * Lets callers read the result status of a Git job.
 */
package com.talnoro.ghTester.utils.scm;

import org.eclipse.core.runtime.IStatus;

public interface IJGitJob {

	public IStatus getStatus();

}
