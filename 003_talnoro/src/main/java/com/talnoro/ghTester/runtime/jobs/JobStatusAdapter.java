package com.talnoro.ghTester.runtime.jobs;

/**
 * Empty JobStatusListener implementation; a subclass overrides just the phase or state callback it
 * needs.
 */
public class JobStatusAdapter implements JobStatusListener {

	@Override
	public void jobPhaseChanged(ILaunch job, JobState newState,
			JobPhase oldPhase, JobPhase newPhase) {
		
	}

	@Override
	public void jobStateChanged(ILaunch job, JobPhase newPhase,
			JobState oldState, JobState newState) {
		
	}
	
}
