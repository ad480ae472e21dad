package com.talnoro.ghTester.runtime.jobs;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Synchronisation utility for waiting on a set of jobs to reach an expected state before proceeding.
 *
 */
public class JobSync extends CountDownLatch implements JobStatusListener {
	/**
	 * Written only in the constructor and then only read from the callbacks.
	 */
	private final Set<JobPhase> waitedOnPhases = new HashSet<JobPhase>();
	/**
	 * Synchronized because phase changes may be reported from the jobs' own threads.
	 */
	private final Set<ILaunch> waitedForJobs = Collections.synchronizedSet(new HashSet<ILaunch>());

	private JobSync(ILaunch[] jobs, JobPhase... waitedOnPhases) {
		//a single latch that this class will countdown to 0 when all the jobs are in the waitedOnPhase
		super(1);

		for(ILaunch j : jobs) {
			addJob(j);
		}
		this.waitedOnPhases.addAll(Arrays.asList(waitedOnPhases));
	}

	/**
	 * Jobs can be added after creation, but once the latch has reached zero, adding more does not
	 * block await again.
	 */
	public void addJob(final ILaunch job) {
		job.addJobStatusListener(this);
		waitedForJobs.add(job);
	}

	/**
	 * Creates a new instance that waits on the given {@link ILaunch}es until they have reached the specified {@link JobPhase}.  It is
	 * expected that this method will be called before the jobs start running, hence waiting for the jobs to reach their next phase after
	 * the one they are initially in.
	 */
	public static JobSync create(Collection<ILaunch> jobs, JobPhase... waitedPhases) {
		// With READY and COMPLETED, the latch is released once every job has entered either of
		// those phases.
		return new JobSync(jobs.toArray(new ILaunch[jobs.size()]), waitedPhases);
	}

	/**
	 * Creates a new instance that waits on the given {@link ILaunch}es until they are started before proceeding.  It is
	 * expected that this method will be called before the jobs start running, hence waiting for the jobs to reach their next phase after
	 * the one they are initially in.
	 */
	public static JobSync createdStartedSync(Collection<ILaunch> jobs) {
		return create(jobs, JobPhase.STARTED);
	}

	/**
	 * Creates a new instance that waits on the given {@link ILaunch}es until they are completed before proceeding.  It is
	 * expected that this method will be called before the jobs start running, hence waiting for the jobs to reach their next phase after
	 * the one they are initially in.
	 */
	public static JobSync createCompletedSync(Collection<ILaunch> jobs) {
		return create(jobs, JobPhase.COMPLETED);
	}

	/**
	 * Creates a new instance that waits on the given {@link ILaunch}es until they are ready or completed before proceeding.  It is
	 * expected that this method will be called before the jobs start running, hence waiting for the jobs to reach their next phase after
	 * the one they are initially in.
	 */
	public static JobSync createReadyOrCompletedSync(Collection<ILaunch> jobs) {
		return create(jobs, JobPhase.READY, JobPhase.COMPLETED);
	}

	@Override
	public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
		// Each job counts once, since remove returns false on any repeat. The last job removed
		// releases the single count.
		if(waitedOnPhases.contains(currentPhase)) {
			if(waitedForJobs.remove(job)) {
				if(waitedForJobs.isEmpty()) {
					countDown();
				}
			}
		}
	}

	@Override
	public void jobStateChanged(ILaunch job, JobPhase currentPhase, JobState previousState, JobState currentState) {
		//not interested in these changes
	}

	@Override
	public Priority getJobStatusListenerPriority() {
		// Low priority among the job's listeners.
		return Priority.LOW;
	}

	@Override
	public void await() throws InterruptedException {
		//if the job set is already empty, there are no jobs waiting on so return early, otherwise we'd wait forever
		if(waitedForJobs.isEmpty()) {
			return;
		}
		super.await();
	}
}
