/*
 * Wraps another launch so callers hold and observe this object instead of the inner one. Queries,
 * execution and termination pass straight to the delegate. Status listeners are kept here, not on
 * the delegate: the constructor registers this wrapper as the delegate's only link, and each state
 * or phase event it reports is re-sent to the local listeners with the wrapper named as the job.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.ILaunchExtendedMetrics;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.utils.throwable.GHException;

import java.util.concurrent.CopyOnWriteArrayList;

public class DelegatingILaunch implements ILaunch, JobStatusListener {
	/**
	 * Copy-on-write iteration works on a snapshot, so a listener may add or remove listeners while
	 * an event is being delivered.
	 */
	private final CopyOnWriteArrayList<JobStatusListener> listeners = new CopyOnWriteArrayList<JobStatusListener>();
	private final ILaunch delegate;

	public DelegatingILaunch(ILaunch delegate){
		if(delegate == null){
			throw new IllegalArgumentException("@delegate must be non null.");
		}
		this.delegate = delegate;
		// Field initializers run before this body, so an event fired during registration finds an
		// empty list rather than null.
		delegate.addJobStatusListener(this);
	}

	@Override
	public ILaunchExtendedMetrics getExtendedMetrics() {
		return this.delegate.getExtendedMetrics();
	}

	@Override
	public long getTargetCompletedCount() {
		return this.delegate.getTargetCompletedCount();
	}

	@Override
	public long getCompletedCount() {
		return this.delegate.getCompletedCount();
	}

	@Override
	public JobPhase getPhase() {
		return this.delegate.getPhase();
	}

	@Override
	public JobState getState() {
		return this.delegate.getState();
	}

	@Override
	public void execute() throws GHException {
		this.delegate.execute();
	}

	@Override
	public void executeInOwnThread() {
		this.delegate.executeInOwnThread();
	}

	@Override
	public void executeInOwnThread(ILaunch preExecutionTask) {
		this.delegate.executeInOwnThread(preExecutionTask);
	}

	@Override
	public boolean terminate(TerminationTrigger trigger) {
		return this.delegate.terminate(trigger);
	}

	@Override
	public void addJobStatusListener(JobStatusListener l) {
		// Adding the same listener twice stores it twice, so it receives each event twice; remove
		// drops one occurrence.
		this.listeners.add(l);
	}

	@Override
	public void removeJobStatusListener(JobStatusListener l) {
		this.listeners.remove(l);
	}

	@Override
	public JobData getData() {
		return this.delegate.getData();
	}

	@Override
	public String getName() {
		return this.delegate.getName();
	}

	@Override
	public String getIconURL() {
		return this.delegate.getIconURL();
	}

	@Override
	public void setIconURL(String url) {
		this.delegate.setIconURL(url);
	}

	@Override
	public boolean isUserControlled() {
		return this.delegate.isUserControlled();
	}

	@Override
	public void jobStateChanged(ILaunch job, JobPhase currentPhase, JobState previousState, JobState currentState) {
		for(JobStatusListener l : this.listeners){
			// Passes this rather than job, so listeners see the wrapper they registered with; the
			// incoming job argument is not used.
			l.jobStateChanged(this, currentPhase, previousState, currentState);
		}
	}

	@Override
	public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
		for(JobStatusListener l : this.listeners){
			// Same substitution as for state events: listeners receive the wrapper as the job.
			l.jobPhaseChanged(this, currentState, previousPhase, currentPhase);
		}
	}
}
