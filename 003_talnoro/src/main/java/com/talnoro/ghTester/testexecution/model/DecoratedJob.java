/*
 * Wraps an existing launch and re-dispatches its status events to listeners registered on this
 * wrapper, in priority order. The constructor subscribes the wrapper to the wrapped launch. Each
 * state or phase event then reaches jobStateChanged or jobPhaseChanged, which notify the high,
 * normal and low lists in turn. All other launch operations pass straight through to the wrapped
 * launch, so the wrapper's own state is just the three listener lists.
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A decoration of an existing job that re-dispatches the job's status events to its own listeners, ordered by
 * listener priority.
 */
@Deprecated
public class DecoratedJob implements ILaunch, JobStatusListener {

    /**
     * Copy-on-write lists let a listener add or remove listeners while an event is being
     * dispatched without a ConcurrentModificationException; the running loop keeps its snapshot,
     * so such changes apply from the next event.
     */
    private final List<JobStatusListener> highPriorityListeners = new CopyOnWriteArrayList<JobStatusListener>();
    private final List<JobStatusListener> normalPriorityListeners = new CopyOnWriteArrayList<JobStatusListener>();
    private final List<JobStatusListener> lowPriorityListeners = new CopyOnWriteArrayList<JobStatusListener>();
    private final ILaunch delegate;

    public DecoratedJob(ILaunch delegate) {
        if(delegate == null){
            throw new IllegalArgumentException("@delegate must be non null.");
        }
        this.delegate = delegate;
        // Without this subscription the wrapped launch's events would never reach the re-dispatch
        // methods below, and listeners added here would hear nothing.
        delegate.addJobStatusListener(this);
    }

    @Override
    public void addJobStatusListener(JobStatusListener jsl) {
        // The priority is read once, at registration, to pick a list; a null listener fails here
        // with a NullPointerException.
        JobStatusListener.Priority p = jsl.getJobStatusListenerPriority();
        
        if(JobStatusListener.Priority.HIGH == p){
            highPriorityListeners.add(jsl);
        } else if(JobStatusListener.Priority.LOW == p){
            lowPriorityListeners.add(jsl);
        } else {
            // Any other value, including a null priority, falls through to the normal list.
            normalPriorityListeners.add(jsl);
        }
    }

    @Override
    public void removeJobStatusListener(JobStatusListener jsl) {
        // All three lists are tried rather than re-reading the priority, so the listener is found
        // whichever list it went into; each call drops one occurrence per list, so a listener
        // added twice needs two removals.
        highPriorityListeners.remove(jsl);
        normalPriorityListeners.remove(jsl);
        lowPriorityListeners.remove(jsl);
    }

    @Override
    public void jobStateChanged(ILaunch job, JobPhase currentPhase, JobState previousState, JobState currentState) {

        for (JobStatusListener jsl : highPriorityListeners) {
            // The wrapper, not the job that raised the event, is passed on, so listeners only ever
            // see this decorated launch.
            jsl.jobStateChanged(this, currentPhase, previousState, currentState);
        }

        for (JobStatusListener jsl : normalPriorityListeners) {
            jsl.jobStateChanged(this, currentPhase, previousState, currentState);
        }

        for (JobStatusListener jsl : lowPriorityListeners) {
            jsl.jobStateChanged(this, currentPhase, previousState, currentState);
        }
    }

    @Override
    public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {

        for (JobStatusListener jsl : highPriorityListeners) {
            jsl.jobPhaseChanged(this, currentState, previousPhase, currentPhase);
        }

        for (JobStatusListener jsl : normalPriorityListeners) {
            jsl.jobPhaseChanged(this, currentState, previousPhase, currentPhase);
        }

        for (JobStatusListener jsl : lowPriorityListeners) {
            jsl.jobPhaseChanged(this, currentState, previousPhase, currentPhase);
        }
    }

    @Override
    public ILaunchExtendedMetrics getExtendedMetrics() {
        // From here on, every method forwards to the wrapped launch unchanged.
        return delegate.getExtendedMetrics();
    }

    @Override
    public long getTargetCompletedCount() {
        return delegate.getTargetCompletedCount();
    }

    @Override
    public long getCompletedCount() {
        return delegate.getCompletedCount();
    }

    @Override
    public JobPhase getPhase() {
        return delegate.getPhase();
    }

    @Override
    public JobState getState() {
        return delegate.getState();
    }

    @Override
    public void execute(CountDownLatch pauseUntil) throws GHException {
        delegate.execute(pauseUntil);
    }

    @Override
    public boolean terminate(TerminationTrigger trigger) {
        return delegate.terminate(trigger);
    }

    @Override
    public JobData getData() {
        return delegate.getData();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public String getIconURL() {
        return delegate.getIconURL();
    }

    @Override
    public void setIconURL(String url) {
        delegate.setIconURL(url);
    }

    @Override
    public final int getId() {
        return delegate.getId();
    }

}
