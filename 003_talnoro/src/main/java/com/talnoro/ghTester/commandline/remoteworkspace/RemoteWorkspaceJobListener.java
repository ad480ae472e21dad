package com.talnoro.ghTester.commandline.remoteworkspace;

import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;

/**
 * Receives state and phase changes for a remote workspace task, which is identified by its task id
 * rather than by the launch object.
 */
public interface RemoteWorkspaceJobListener {

	/***
	 * Called when the state of the test task changes.
	 * @param taskId
	 * @param currentPhase
	 * @param previousState
	 * @param currentState
	 */
	void jobStateChanged(int taskId, JobPhase currentPhase, JobState previousState, JobState currentState);
	
	
	/**
	 * Called when the test task enters a different phase of its life cycle.
	 * @param taskId
	 * @param currentState
	 * @param previousPhase
	 * @param currentPhase 
	 */
	void jobPhaseChanged(int taskId, JobState currentState, JobPhase previousPhase, JobPhase currentPhase);
	
}
