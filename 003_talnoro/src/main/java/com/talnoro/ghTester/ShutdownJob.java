package com.talnoro.ghTester;

import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * End all the tasks running for a project.
 *
 */
public class ShutdownJob extends Job {
    
    /** reference to the background thread that is running this job */
    private Thread executor;
    private boolean cancelled = false;
    
    /**
     * the jobs that were neither pending nor completed when this job was created and have not yet been seen to complete.
     */
    private final List<ILaunch> jobsToWaitFor;
    
    /**
     * Returns false when a job cannot be ended. That job is then not waited for.
     */
    private final Function<ILaunch, Boolean> terminator;
	
    /**
     * 
     * @param jobs the jobs to end; only those neither pending nor completed are kept.
     * @param terminator called for each job to attempt to end it.
     */
	public ShutdownJob(Stream<ILaunch> jobs, Function<ILaunch, Boolean> terminator) {
		super("Shutting down tasks");
		this.terminator = terminator;
		
		// The filter runs once, here. Jobs that are pending or completed at construction are
		// ignored even if they start later.
		jobsToWaitFor = jobs
				.filter(j -> { 
					JobPhase phase = j.getPhase();
					return (phase != JobPhase.PENDING && phase != JobPhase.COMPLETED);
				}).collect(Collectors.toCollection(ArrayList::new));
	}
	
	 public ShutdownJob(Stream<ILaunch> jobs) {
		 this(jobs, new Function<ILaunch, Boolean>() {
				@Override
				public Boolean apply(ILaunch t) {
					// The default terminator ends each job with the INTERNAL trigger.
					return t.terminate(TerminationTrigger.INTERNAL);
				}
		 });
	 }
	
	@Override
	protected void canceling() {
		// The interrupt wakes latch.await, so the wait loops see the flag and stop.
		cancelled = true;
		if (executor != null) {
			executor.interrupt();
		}
	}
	
	/**
	 * we must try and span every job and tell it to stop forcibly then wait for each job to tell us it has completed.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Recorded so canceling can interrupt this thread.
		executor = Thread.currentThread();
		
		{
			Iterator<ILaunch> jobIter = jobsToWaitFor.iterator();
			while (jobIter.hasNext()) {
				ILaunch job = jobIter.next();
				// Jobs that refuse to terminate are dropped before waiting begins.
				if (!terminator.apply(job)) {
					jobIter.remove();
				}
			}
		}
		
		while (!cancelled && !jobsToWaitFor.isEmpty()) {
			Iterator<ILaunch> jobIter = jobsToWaitFor.iterator();
			while (!cancelled && jobIter.hasNext()) {
				ILaunch job = jobIter.next();
				
				CountDownLatch latch = new CountDownLatch(1);
				// The listener is added before the phase check, so a completion between the check
				// and await still counts down the latch.
				job.addJobStatusListener(new LatchListener(latch));
				if (JobPhase.COMPLETED != job.getPhase()) {
					try {
						latch.await();
					} catch (InterruptedException e) {
						// cancelled
					}
				}
				
				// Checked again because await can return through an interrupt. Unfinished jobs
				// stay in the list and the outer loop tries them again unless cancelled.
				if (JobPhase.COMPLETED == job.getPhase()) {
					jobIter.remove();
				}
			}
		}

		// Returns OK even when cancelled or when some jobs never completed.
		return Status.OK_STATUS;
	}
	
	/**
	 * Counts down a latch when the job enters the completed phase.
	 */
	private static class LatchListener implements JobStatusListener {

		private final CountDownLatch latch;

		private LatchListener(CountDownLatch latch) {
			this.latch = latch;
		}

		@Override
		public void jobPhaseChanged(final ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
			// Both callbacks count down. Extra countDown calls after reaching zero have no effect.
			if (currentPhase == JobPhase.COMPLETED) {
				latch.countDown();
				job.removeJobStatusListener(this);
			}
		}

		@Override
		public void jobStateChanged(final ILaunch job, JobPhase currentPhase, JobState previousState, JobState currentState) {
			if (currentPhase == JobPhase.COMPLETED) {
				latch.countDown();
				job.removeJobStatusListener(this);
			}
		}
	}
}
