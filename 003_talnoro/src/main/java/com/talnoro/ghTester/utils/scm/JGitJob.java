/*
 * Eclipse job base for Git work. It carries a status separate from the one run returns, and that
 * status starts as OK. The default run does nothing and reports OK.
 */
package com.talnoro.ghTester.utils.scm;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class JGitJob extends Job  implements IJGitJob {

	private IStatus status = Status.OK_STATUS;
	
	public final IStatus getStatus () {
		return status;
	}
	
	public final void setStatus (IStatus status) {
		this.status = status;
	}
	
	public JGitJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

}
