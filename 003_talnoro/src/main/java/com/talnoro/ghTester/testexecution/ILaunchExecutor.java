package com.talnoro.ghTester.testexecution;

import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.utils.throwable.GHException;

/**
 * Implementations only start the job: execute returns once the work is launched, and the job's
 * phase and state change afterwards.
 */
public interface ILaunchExecutor {
	/**
	 * Initiate the asynchronous processes necessary to execute the job.
	 * <p>
	 * This method should be responsible for initiating the concurrent
	 * processes necessary to execute the job. The new process(es) will control
	 * the phases through which the job progresses and update its state to
	 * reflect the real-time results / outcome of the execution.
	 * 
	 * @throws GHException
	 *             if any detectable problems prevented the job from being
	 *             correctly initialised.
	 */
	void execute(ILaunch launch) throws GHException;
}
