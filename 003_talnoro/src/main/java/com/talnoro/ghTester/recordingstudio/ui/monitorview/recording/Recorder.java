/*
 * Couples one recording job to a RecordAction and a PauseAction built for the same window,
 * workspace, job and workspace project: start runs the record action and stop runs the pause
 * action. Listeners are added to and removed from the workspace job model. The finish strategies
 * and RecordingMenu share one Recorder and drive recording through these methods.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.recording;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJob;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJobListener;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.PauseAction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordAction;

public class Recorder {

	private final RecordAction m_recordAction;
	private final PauseAction m_pauseAction;
	private final GHTesterWorkspace m_workspace;
	
	public Recorder(IWorkbenchWindow window, GHTesterWorkspace workspace, RecordingStudioJob recordingJob) {
		m_recordAction = new RecordAction(window, workspace, recordingJob, workspace.getProject());
		m_pauseAction = new PauseAction(window, workspace, recordingJob, workspace.getProject());
		m_workspace = workspace;
	}
	
	void start() {
		m_recordAction.run();
	}
	
	void stop() {
		m_pauseAction.run();
	}
	
	void addListener(RecordingStudioJobListener listener) {
		m_workspace.getJobModel().addRecordingStudioJobListener(listener);
	}
	
	void removeListener(RecordingStudioJobListener listener) {
		m_workspace.getJobModel().removeRecordingStudioJobListener(listener);
	}

	/**
	 * Exposed so menus can show the same action instances the recorder runs.
	 */
	IAction getPauseAction() {
		return m_pauseAction;
	}
	
	IAction getRecordAction() {
		return m_recordAction;
	}
	
}
