/*
 * Toolbar push action that starts a recording. When run, it first checks that the user is
 * authorised for the project and retries validation once if that check fails; if the user is still
 * not valid, the failure is reported. A valid user must also pass environment validation. Then a
 * background job stops any current recording and starts again with a monitor definition resolver
 * built from the project, and a progress dialog with cancel disabled shows the job.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.auth.AuthUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJob;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RecordAction extends WorkbenchAction {

	private final RecordingStudioJob m_job;
	private final Project m_project;

	private static final class StartRecordingAllSelectedMonitorsJob extends Job {
		private final RecordingStudioJob m_recordingStudioJob;
		private final Project m_project;

		public StartRecordingAllSelectedMonitorsJob(String name, RecordingStudioJob recordingStudioJob, Project project) {
			super(name);
			m_recordingStudioJob = recordingStudioJob;
			m_project = project;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Stopping first means a press while already recording restarts the session instead of
			// starting a second one.
			m_recordingStudioJob.stopRecording();
			// A fresh resolver is created on each run, so the monitor definitions reflect the
			// project at the moment of the press.
			m_recordingStudioJob.startRecording(ResolverFactory.createMonitorDefinitionResolver(m_project));
			return Status.OK_STATUS;
		}
	}

	private final GHTesterWorkspace m_workspace;

	public RecordAction(IWorkbenchWindow window, GHTesterWorkspace workspace, RecordingStudioJob job, Project project) {
		super(window);

		m_job = job;
		m_project = project;
		m_workspace = workspace;

		setText(GHMessages.RecordAction_record);
		setToolTipText(GHMessages.RecordAction_startRecording);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/record.png").getImage())); //$NON-NLS-1$
		setEnabled(true);
		setDescription(GHMessages.RecordAction_startRecordingUsingCurrent);
		setStyle(AS_PUSH_BUTTON);
	}
	
	@Override
	public void run() {
		// runWithEvent never reads the event, so passing null is enough.
		runWithEvent(null);
	}
	
	@Override
	public void runWithEvent(ActionEvent event) {
		
		boolean isValidUser = AuthUtils.isValidUser(m_project);
		if (isValidUser == false) {
			// Asked only after the plain check fails, and it is given a null parent window.
			isValidUser = AuthUtils.revalidateUser(null, m_project);
		}
		
		if (isValidUser == true) {
			if (WorkspaceEnvironmentUtils.validateEnvironment(this.getWorkbenchWindow(), m_workspace, GHMessages.RecordAction_recordingNoEnv)) {
				StartRecordingAllSelectedMonitorsJob job =
						new StartRecordingAllSelectedMonitorsJob(GHMessages.RecordAction_settingUpEnv, m_job, m_project);
				
				// The job's own name becomes the dialog title, and the registration message is
				// shown as the task text.
				JobInfo jobInfo = new JobInfo(job.getName(), GHMessages.RecordAction_registeringSelectedEvent, null);
				ProgressDialog progressDialog = new ProgressDialog(null, jobInfo);
				progressDialog.disableCancel();
				progressDialog.setDelay(250, 1000);
				progressDialog.invokeAndWait(job);
			}
		} else {
			// The unauthorised report uses the workspace's project, not the project held in
			// m_project.
			AuthUtils.reportUnauthorized(this.getWorkbenchWindow().getFrame(), this.m_workspace.getProject(), GHMessages.RecordAction_record);
		}
	}
}
