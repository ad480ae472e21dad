/*
 * Base for launchable jobs. It tracks the phase, state, counts and data of a job, and tells status
 * listeners in three priority tiers about each phase or state change. execute can first wait on a
 * latch, which terminate can release. It then moves to STARTED and runs the subclass's doExecute.
 * COMPLETED and jobCompleted follow even when doExecute throws. Each instance takes a fresh id
 * from a static counter.
 */
package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.licence.LicenceUnavailableException;
import com.talnoro.utils.throwable.GHException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job containing phase support
 */
public abstract class AbstractJob implements ILaunch {

	private long m_completedCount = 0;
	/**
	 * Stays at -1 until setCounts supplies a target.
	 */
	private long m_targetCompletedCount = -1;

	/**
	 * Every job starts PENDING; volatile so readers on other threads see the latest phase.
	 */
	private volatile JobPhase m_phase = JobPhase.PENDING;
	private volatile JobState m_state;
	private volatile JobData m_data;
	private String iconURL;

	private final List<JobStatusListener> highPriorityListeners = new CopyOnWriteArrayList<>();
	private final List<JobStatusListener> normalPriorityListeners = new CopyOnWriteArrayList<>();
	private final List<JobStatusListener> lowPriorityListeners = new CopyOnWriteArrayList<>();

	private final Object pauseUntilLock = new Object();
	/**
	 * The latch execute is currently waiting on, guarded by pauseUntilLock so terminate can count
	 * it down; null when no wait is in progress.
	 */
	private CountDownLatch pauseUntil;

	private static final AtomicInteger JOB_ID = new AtomicInteger(0);

	private final int m_id;
	private volatile boolean licensingFailed;

	public AbstractJob() {
		// A job that never calls setState reports SUCCESSFUL.
		this(JobState.SUCCESSFUL);
	}

	public AbstractJob(final JobState jobState) {
		// The counter starts at 0, so the first job gets id 1.
		m_id = JOB_ID.incrementAndGet();
		m_state = jobState;
	}

	@Override
	public void handleException(final Throwable t) {
		// The default handling always runs; only a LicenceUnavailableException also sets the
		// licensing-failure flag.
		ILaunch.super.handleException(t);
		if (t instanceof LicenceUnavailableException) {
			setLicensingFailed();
		}
	}

	public void setLicensingFailed() {
		licensingFailed = true;
	}

	public boolean hasLicensingFailure() {
		return licensingFailed;
	}

	@Override
	public ILaunchExtendedMetrics getExtendedMetrics() {
		return null;
	}

	@Override
	public void addJobStatusListener(final JobStatusListener jsl) {
		// Any priority other than HIGH or LOW, including null, lands in the normal tier.
		final JobStatusListener.Priority p = jsl.getJobStatusListenerPriority();
		if (JobStatusListener.Priority.HIGH == p) {
			highPriorityListeners.add(jsl);
		} else if (JobStatusListener.Priority.LOW == p) {
			lowPriorityListeners.add(jsl);
		} else {
			normalPriorityListeners.add(jsl);
		}
	}

	@Override
	public void removeJobStatusListener(final JobStatusListener jsl) {
		// Removes from all three tiers, so the caller need not know which tier the listener went
		// into.
		highPriorityListeners.remove(jsl);
		normalPriorityListeners.remove(jsl);
		lowPriorityListeners.remove(jsl);
	}

	@Override
	public long getCompletedCount() {
		return m_completedCount;
	}

	@Override
	public long getTargetCompletedCount() {
		return m_targetCompletedCount;
	}

	@Override
	public JobPhase getPhase() {
		return m_phase;
	}

	@Override
	public JobState getState() {
		return m_state;
	}

	@Override
	public JobData getData() {
		return m_data;
	}

	private void fireJobStateChanged(final JobState previousState, final JobState newState, final JobPhase currentPhase) {
		// High tier first, then normal, then low; copy-on-write lists let a listener remove itself
		// during the callback without breaking iteration.
		for (final JobStatusListener jsl : highPriorityListeners) {
			jsl.jobStateChanged(this, currentPhase, previousState, newState);
		}
		for (final JobStatusListener jsl : normalPriorityListeners) {
			jsl.jobStateChanged(this, currentPhase, previousState, newState);
		}
		for (final JobStatusListener jsl : lowPriorityListeners) {
			jsl.jobStateChanged(this, currentPhase, previousState, newState);
		}
	}

	private void fireJobPhaseChanged(final JobPhase previousPhase, final JobPhase newPhase, final JobState currentState) {
		for (final JobStatusListener jsl : highPriorityListeners) {
			jsl.jobPhaseChanged(this, currentState, previousPhase, newPhase);
		}
		for (final JobStatusListener jsl : normalPriorityListeners) {
			jsl.jobPhaseChanged(this, currentState, previousPhase, newPhase);
		}
		for (final JobStatusListener jsl : lowPriorityListeners) {
			jsl.jobPhaseChanged(this, currentState, previousPhase, newPhase);
		}
	}

	protected void setCounts(final long count, final int targetCount) {
		m_completedCount = count;
		m_targetCompletedCount = targetCount;
	}

	protected void setPhase(final JobPhase phase) {
		// Listeners fire before the field changes, so getPhase still returns the old phase inside
		// the callback; the new phase arrives only as an argument.
		fireJobPhaseChanged(m_phase, phase, m_state);
		m_phase = phase;
	}

	@Override
	public final boolean terminate(final TerminationTrigger trigger) {
		// Counting down a latch that execute is waiting on lets a paused job wake up before
		// doTerminate runs.
		synchronized (pauseUntilLock) {
			if (pauseUntil != null) {
				pauseUntil.countDown();
			}
		}
		return doTerminate(trigger);
	}

	protected abstract boolean doTerminate(TerminationTrigger trigger);

	@Override
	public final int getId() {
		return m_id;
	}

	@Override
	public final void execute(final CountDownLatch latch) throws GHException {
		try {
			if (latch != null) {
				synchronized (pauseUntilLock) {
					pauseUntil = latch;
				}
				// Wait outside the lock so that terminate() can release the latch
				try {
					latch.await();
				} catch (final InterruptedException e) {
					// The interrupt flag is restored, and the job still goes on to STARTED and
					// doExecute.
					Thread.currentThread().interrupt();
				} finally {
					synchronized (pauseUntilLock) {
						// Cleared so a later terminate does not count down a latch that is no
						// longer being waited on.
						pauseUntil = null;
					}
				}
			}
			setPhase(JobPhase.STARTED);
			doExecute();
		} finally {
			// Runs even if doExecute throws, so every started execute ends in COMPLETED followed
			// by jobCompleted.
			setPhase(JobPhase.COMPLETED);
			jobCompleted(getState());
		}
	}

	protected void jobCompleted(final JobState state) {
		// Intentionally empty - allows subclasses to do stuff at the very end of job execution
	}

	protected abstract void doExecute() throws GHException;

	protected void setState(final JobState state) {
		// Same ordering as setPhase: listeners see the old state through getState and the new one
		// as an argument.
		fireJobStateChanged(m_state, state, m_phase);
		m_state = state;
	}

	/**
	 * Sets the job data.
	 *
	 * @param data - The job data.
	 */
	protected final void setData(final JobData data) {
		m_data = data;
	}

	@Override
	public String getName() {
		// Depends on setData having been called with data that has an application item.
		return getData().getApplicationItem().getDisplayPath();
	}

	@Override
	public String getIconURL() {
		if (iconURL != null) {
			return iconURL;
		}
		// A URL given through setIconURL takes precedence; otherwise the default for the item's
		// type is used.
		return EditableResourceManagerUtils.getDefaultIconURL(getData().getApplicationItem().getType());
	}

	@Override
	public void setIconURL(final String url) {
		iconURL = url;
	}

}
