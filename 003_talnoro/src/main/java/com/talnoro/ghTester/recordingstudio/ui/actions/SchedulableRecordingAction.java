/*
 * Offers a push action that opens a ScheduleRecordingDialog for the given recorder, parented on
 * the given AWT component. Both run() and runWithEvent() lead to the same dialog. When the user
 * confirms, the dialog's own OK handling runs first, and then the finish strategy that the dialog
 * exposes is executed.
 */
package com.talnoro.ghTester.recordingstudio.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.recording.Recorder;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.recording.ScheduleRecordingDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class SchedulableRecordingAction extends Action {

	private final Recorder m_recorder;
	private final Component m_parent;

	public SchedulableRecordingAction(final Recorder recorder, final Component parent) {
		this.m_recorder = recorder;
		this.m_parent = parent;

		setText(GHMessages.SchedulableRecordingAction_scheduleRecording1);
		setToolTipText(GHMessages.SchedulableRecordingAction_scheduleRecording2);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/record.png").getImage())); //$NON-NLS-1$
		setEnabled(true);
		setDescription(GHMessages.SchedulableRecordingAction_startRecording);
		setStyle(AS_PUSH_BUTTON);
	}

	@Override
	public void run() {
		// runWithEvent never reads its event, so passing null here is harmless.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		// The anonymous subclass calls super.onOK() before getFinishStrategy(), so the strategy is
		// fetched only after the dialog has done its own OK processing.
		new ScheduleRecordingDialog(this.m_parent, this.m_recorder) {
			@Override
			protected void onOK() {
				super.onOK();
				getFinishStrategy().execute();
			}
		}.showDialog();
	}
}
