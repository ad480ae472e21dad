/*
 * Stops recording on the given recording studio job when run, but only after the user passes an
 * authorisation check for the project; otherwise the user is told they are unauthorised. The
 * action is created disabled.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.auth.AuthUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJob;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class PauseAction extends WorkbenchAction {

	private final RecordingStudioJob m_job;
	private final Project m_project;
	private final GHTesterWorkspace m_workspace;

	public PauseAction(final IWorkbenchWindow workbenchWindow, final GHTesterWorkspace ghTesterWorkspace , final RecordingStudioJob job, final Project project) {
		super(workbenchWindow);

		m_job= job;
		m_project= project;
		m_workspace= ghTesterWorkspace;
		setText(GHMessages.PauseAction_pause);
		setToolTipText(GHMessages.PauseAction_pauseRecording1);
		setImageDescriptor(ImageDescriptor.createFromImage( GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/pause.gif" ).getImage() )); //$NON-NLS-1$
		// Starts disabled; nothing in this class turns it back on.
		setEnabled(false);
		setDescription(GHMessages.PauseAction_pauseRecording2);
		setStyle(AS_PUSH_BUTTON);
		setGuideAccessibleName("pause");
	}

	@Override
	public void run() {
		// Delegates so both entry points go through the same authorisation check; the event
		// argument is never read.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		// If valid do, if not try again, if still not valid tell user they are not allowed.
		boolean isValid= AuthUtils.isValidUser(m_project);
		if (isValid == false) {
			// A failed first check gets exactly one revalidation attempt, with a null parent,
			// before the action gives up.
			isValid= AuthUtils.revalidateUser(null, m_project);
		}

		if ( isValid ) {
			m_job.stopRecording();
		} else {
			// The unauthorised report uses the window's frame as parent and the workspace's
			// project, not the project passed to the constructor.
			AuthUtils.reportUnauthorized(this.getWorkbenchWindow().getFrame(), m_workspace.getProject(), GHMessages.RecordAction_record);
		}
	}
}
