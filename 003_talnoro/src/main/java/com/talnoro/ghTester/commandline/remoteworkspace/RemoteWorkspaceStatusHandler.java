/*
 * Bridges job status events to a listener keyed by task ID and keeps the workspace model in step.
 * Each state or phase change is forwarded with the fixed task ID in place of the job, and when a
 * phase change reaches COMPLETED the task is removed from the model.
 */
package com.talnoro.ghTester.commandline.remoteworkspace;

import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;

public class RemoteWorkspaceStatusHandler implements JobStatusListener {
	
	private final int taskId;
	private final WorkspaceModel model;
	private final RemoteWorkspaceJobListener listener;

	public RemoteWorkspaceStatusHandler(WorkspaceModel model, int taskId, RemoteWorkspaceJobListener listener) {
		super();
		this.taskId = taskId;
		this.model = model;
		this.listener = listener;
	}

	@Override
	public void jobStateChanged(final ILaunch job,  final JobPhase currentPhase, final JobState previousState, final JobState currentState) {
		// The listener is optional. When it is null, the completion clean-up in jobPhaseChanged
		// still happens.
		if (listener != null){
			listener.jobStateChanged(taskId, currentPhase, previousState, currentState);
		}
	}

	
	@Override
	public void jobPhaseChanged(final ILaunch job,  final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
		if (listener != null){
			listener.jobPhaseChanged(taskId, currentState, previousPhase, currentPhase);
		}
		
		if (currentPhase == JobPhase.COMPLETED) {
			model.removeTask(taskId);
		}
	}

}
