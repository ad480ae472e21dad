/*
 * Shared status-bar label that shows an icon and text while recording is in progress and is blank
 * otherwise. getSharedInstance creates it lazily under the class lock. setRecording may be called
 * from any thread: it updates the label directly on the Swing event thread and queues the update
 * there from any other thread.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class RecordStatusItem extends JLabel {
	private static RecordStatusItem s_sharedInstance;

	private RecordStatusItem() {
		X_setNotRecording();
	}

	public synchronized static RecordStatusItem getSharedInstance() {
		if (s_sharedInstance == null) {
			s_sharedInstance = new RecordStatusItem();
		}
		return s_sharedInstance;
	}

	public void setRecording(final boolean isRecording) {
		if (SwingUtilities.isEventDispatchThread()) {
			X_setRecording(isRecording);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					X_setRecording(isRecording);
				}
			});
		}
	}

	private void X_setRecording(boolean isRecording) {
		if (isRecording) {
			X_setRecording();
		} else {
			X_setNotRecording();
		}
		// Text and icon changes alter the label's preferred size, so it is revalidated for layout.
		validate();
	}

	private void X_setNotRecording() {
		setText(""); //$NON-NLS-1$
		setIcon(null);
	}

	private void X_setRecording() {
		setText(GHMessages.RecordStatusItem_recordingInProgress);
		setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/smallrecord.gif")); //$NON-NLS-1$
	}
}
