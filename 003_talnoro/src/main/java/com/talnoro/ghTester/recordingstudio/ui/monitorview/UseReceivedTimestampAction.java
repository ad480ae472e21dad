/*
 * Check-box workbench action that tells the event viewer panel whether to use received timestamps.
 * It starts unchecked, and each run passes the current checked state to the panel.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class UseReceivedTimestampAction extends WorkbenchAction {

	private final EventViewerPanel m_evp;

	public UseReceivedTimestampAction(IWorkbenchWindow window, EventViewerPanel evp) {
		super(window);
		m_evp = evp;
		setText(GHMessages.UseReceivedTimestampAction_useReceivedTimestamp);
		setToolTipText(GHMessages.UseReceivedTimestampAction_useReceivedTimestampInTable);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/rcvdTime.png").getImage())); //$NON-NLS-1$
		setDescription(GHMessages.UseReceivedTimestampAction_useReveivedTimestampInTable);
		// check box style
		setStyle(AS_CHECK_BOX);
		setEnabled(true);
		// Only the box starts unchecked here; the panel is not told until the action runs.
		setChecked(false);
		setGuideAccessibleName("usereceivedtimestamp");
	}

	@Override
	public void run() {
		// Both entry points end in runWithEvent, which does not read the event, so null is passed.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		m_evp.setUseReceivedTimestamp(isChecked());
	}

}
