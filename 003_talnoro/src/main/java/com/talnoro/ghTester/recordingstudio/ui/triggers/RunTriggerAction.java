/*
 * A trigger menu entry bound to one trigger ID, run through TriggerUtils with the workspace's
 * project and run history.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerUtils;

import java.awt.event.ActionEvent;

/**
 * An entry of the trigger menu: runs one trigger, named by the item of its ID.
 */
public class RunTriggerAction extends Action {
	private final IWorkbenchWindow m_window;
	private final GHTesterWorkspace m_testerWorkspace;
	private final String m_triggerResourceID;

	public RunTriggerAction(final IWorkbenchWindow window, final GHTesterWorkspace testerWorkspace, final String triggerResourceID) {
		m_window = window;
		m_testerWorkspace = testerWorkspace;
		m_triggerResourceID = triggerResourceID;

		// Suffixing the trigger ID gives each menu entry its own action ID.
		setId("com.talnoro.ghTester.triggers.runTriggerAction." + triggerResourceID); //$NON-NLS-1$
		// The label is the item's name, looked up once here, so a later rename shows only in
		// entries built afterwards.
		setText(testerWorkspace.getProject().getApplicationModel().getItem(triggerResourceID).getName());
		setEnabled(true);
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent e) {
		TriggerUtils.executeTrigger(m_triggerResourceID, m_testerWorkspace.getProject(), m_testerWorkspace.getRunHistory(), m_window);
	}
}
