package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.utils.throwable.GHException;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A job that blocks when executed until it is released or terminated,
 * and then completes.
 */
public class ExecutionStartLatch extends AbstractJob {

	/**
	 * A count of one: the first release() lets execution finish, and later calls have no effect.
	 */
	private final CountDownLatch latch = new CountDownLatch(1);
	
	public void release() {
		this.latch.countDown();
	}

	@Override
	protected boolean doTerminate(TerminationTrigger trigger) {
      // The state is set before releasing, so it already reads CANCELLED when the blocked execute
      // returns.
      setState(JobState.CANCELLED);		
      release();
      return true;
	}

	@Override
	protected void doExecute() throws GHException {
		// we wait for a signal to proceed		
		try {
			this.latch.await();
		} catch (InterruptedException e) {
			Logger.getLogger(getClass().getName()).log(Level.INFO, "Iterrupted wating for latch to be realeased", e);//$NON-NLS-1$
			// Restores the interrupt flag and returns normally, so the job completes instead of
			// failing.
			Thread.currentThread().interrupt();
		}
	}
	

}
