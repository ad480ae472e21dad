/*
 * Toolbar record button with a drop-down menu: pressing it starts recording at once, and the menu
 * offers Record Now and a schedule action that share the same Recorder. Its enabled state follows
 * two sources. A job listener flips the record and pause actions and the shared status item as
 * recording starts and stops. Once the recording studio perspective is first activated, the
 * monitor state model enables the button when monitors are added or enabled, and stops recording
 * and disables it when all are disabled.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.recording;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IPerspectiveDescriptor;
import com.talnoro.eclipse.ui.IPerspectiveListener;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJob;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJobListener;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModelEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModelListener;
import com.talnoro.ghTester.recordingstudio.ui.actions.SchedulableRecordingAction;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorConfigViewPart;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordStatusItem;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;

public class RecordingMenu extends Action
                           implements MonitorStateModelListener {
	private static final String ICON_PATH = "com/talnoro/ghTester/images/record.png";

	private final IWorkbenchWindow m_window;
	private final Component m_parent;
	private final Recorder m_recorder;
	
	/**
	 * Mirrors the job model's recording state so monitor events do not re-enable the button
	 * mid-recording.
	 */
	private boolean m_recording = false;

	public RecordingMenu(IWorkbenchWindow window, GHTesterWorkspace workspace, Component parent, RecordingStudioJob recordingJob) {
		
		m_window = window;
		m_parent = parent;
		m_recorder = new Recorder(window, workspace, recordingJob);
		setImageDescriptor( ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(ICON_PATH).getImage()) );
		setToolTipText(GHMessages.RecordingMenu_startRecording);
		setStyle(AS_PUSH_BUTTON);
		setGuideAccessibleName("record");
		setMenuCreator(X_buildMenuCreator());
		// perspectiveListener is declared below, but as a field initializer it is already set
		// before this constructor body runs, so the registration inside does not pass null.
		X_setUpListeners();
	}

	@Override
	public void run() {
		// Both entry points start recording; the event is not used.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		m_recorder.start();
	}

	@Override
	public void monitorStateModelChanged(final MonitorStateModelEvent event) {
		
		// ADDED and ENABLED re-enable the button only when not recording, so a monitor change cannot
		// enable Record during a recording. ALL_DISABLED stops any recording and disables the button.
		switch (event.getType()) {
		case MonitorStateModelEvent.ADDED:
		case MonitorStateModelEvent.ENABLED:
			if(!m_recording) {
				setEnabled(true);
			}
			break;

		case MonitorStateModelEvent.ALL_DISABLED:
			// Disable when recording
			m_recorder.stop();
			setEnabled(false);
			break;

		default:
			break;
		}
	}

	public IAction getPauseAction() {
		return m_recorder.getPauseAction();
	}
	
	private IMenuCreator X_buildMenuCreator() {
		
		return new IMenuCreator() {
            // Adds two items each time it fills the menu: Record Now, which reuses the recorder's
            // own RecordAction so its enabled state is shared, and a SchedulableRecordingAction
            // given the recorder and parent component.
            @Override
			public void fill(JMenu menu) {
				
				// Add Record Now action
				menu.add(new SwingAbstractActionIActionWrapper(m_recorder.getRecordAction(), ICON_PATH, true)); //$NON-NLS-1$

				// Add schedule recording action
				menu.add(new SwingAbstractActionIActionWrapper(new SchedulableRecordingAction(m_recorder, m_parent), null, true));
			}
		};
	}

	private void X_setUpListeners() {
		
		// Listen for selection of the record perspective
		m_window.addPerspectiveListener( perspectiveListener );
		
		// Listen for changes to recording state model
		m_recorder.addListener(new RecordingStudioJobListener() {
            @Override
            public void recordingStarted() {	
            	// Enablement follows the job model's notifications, not this button's run method.
            	X_updateState(true);
            }
            
            @Override
            public void eventReceived(MonitorEvent event) {
            }
            
            @Override
            public void recordingStopped() {
            	X_updateState(false);
            }
        });
	}

	private void X_updateState(boolean isRecording) {
		
		m_recording = isRecording;
		setEnabled(!isRecording);
		// Record and Pause are kept opposite, so at most one of them is enabled by this update.
		m_recorder.getPauseAction().setEnabled(isRecording);
		RecordStatusItem.getSharedInstance().setRecording(isRecording);
	}

	private final IPerspectiveListener perspectiveListener = new IPerspectiveListener() {

		@Override
		public void perspectiveActivated( IWorkbenchPage page, IPerspectiveDescriptor perspective ) {
			
			// Runs its setup only for the recording studio perspective. The button starts enabled
			// only if some monitor is already enabled, and later model changes reach
			// monitorStateModelChanged on the event dispatch thread. The listener then removes
			// itself so the setup happens once.
			if ( "_com.talnoro.ghTester.recordingstudio".equals( perspective.getId() )) {

				// Get model
				MonitorConfigViewPart monitorConfigView = ( MonitorConfigViewPart ) page.findView( "_com.talnoro.ghTester.recordingstudio.monitorconfigview" );
				final MonitorStateModel monitorStateModel = monitorConfigView.getMonitorStateModel();
				
				// Initialize enablement
				setEnabled( !monitorStateModel.getEnabledMonitorableIds().isEmpty());

				// Listen for changes
				monitorStateModel.addMonitorModelListener( MonitorStateModel.inEventDispatchThread( RecordingMenu.this ));
				
				// Remove perspective listener
				m_window.removePerspectiveListener( this );
			}
		}
		@Override
		public void perspectiveChanged( IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId ) {}
	};
}
