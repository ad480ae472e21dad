package com.talnoro.ghTester.runtime.jobs;

/**
 * Listener for when the state of a job has changed.
 * 
 * 
 */
public interface JobStatusListener {
	
	/**
	 * The priorities for job status listeners.
	 *
	 */
	enum Priority {
		/**
		 * Declaration order is notification order: AbstractJob notifies every HIGH listener, then
		 * NORMAL, then LOW.
		 */
		HIGH, NORMAL, LOW;
	}
	
	/**
	 * Get the priority for this job status listener
	 * <p>
	 * Listeners with a higher priority are notified earlier.
	 * @return the priority, default is {@code NORMAL}
	 */
	default Priority getJobStatusListenerPriority() { return Priority.NORMAL; }
	
    /**
     * A call back to be invoked when a job changes state.
     * 
     * @param job
     *            The job whose state changed.
     * @param currentPhase
     *            The phase of the job at the time of the change.
     * @param previousState
     *            The state before the change.
     * @param currentState
     *            The new state.
     */
	default void jobStateChanged(final ILaunch job, final JobPhase currentPhase, final JobState previousState, final JobState currentState) {}

	/**
	 * No-op by default, so listeners override only the callbacks they need. AbstractJob calls this
	 * before its phase field changes.
	 */
	default void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {}
	
	
}
