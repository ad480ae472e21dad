/*
 * Provides a push-button action that deletes the trigger whose resource ID the superclass
 * supplies, handing that ID, the workbench window and the tester workspace to
 * TriggerUtils.deleteTrigger.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

public class DeleteSelectedTriggerAction extends AbstractSelectedTriggerAction {

	private final IWorkbenchWindow m_window;

	public DeleteSelectedTriggerAction(final IViewSite viewSite, final GHTesterWorkspace testerWorkspace, final IWorkbenchWindow window) {
		super(viewSite, testerWorkspace);

		m_window = window;

		setEnabled(true);
		setId("com.talnoro.ghTester.triggers.runTriggerAction");
		setText(GHMessages.DeleteSelectedTriggerAction_delete);
		setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.DELETE).getImage()));
		setToolTipText(GHMessages.DeleteSelectedTriggerAction_deleteTrigger1);
		setDescription(GHMessages.DeleteSelectedTriggerAction_deleteTrigger2);
		setStyle(AS_PUSH_BUTTON);
		setGuideAccessibleName("deletetrigger");

	}

	@Override
	public void run() {
		// Both entry points share one path; runWithEvent never reads the event.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		// get the appropriate trigger that we are displaying
		if (getTriggerResourceID() == null) {
			// With no trigger ID there is nothing to delete, so the action does nothing.
			return;
		}

		// The ID is read again here; the helper carries out the actual deletion using the window
		// and workspace.
		TriggerUtils.deleteTrigger(getTriggerResourceID(), m_window, getTesterWorkspace());

	}

}
