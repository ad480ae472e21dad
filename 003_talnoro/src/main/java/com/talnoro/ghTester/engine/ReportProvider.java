package com.talnoro.ghTester.engine;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.utils.throwable.GHException;

/**
 * Called once for each qualifying environment binding, with the physical resource bound to the
 * provider's logical resource.
 */
public interface ReportProvider {
	/**
	 * Create a job based on the configuration information held in the 
	 * supplied resource.
	 * @param resource resource to work on
	 * @return a Job to be run. May return null at the Job implementors discretion.
	 * @throws GHException thrown when the reporting cannot be created
	 */
	ILaunch createJob(EditableResource resource) throws GHException;
}
