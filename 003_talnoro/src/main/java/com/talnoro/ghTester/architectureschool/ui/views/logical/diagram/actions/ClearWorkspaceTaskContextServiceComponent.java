/*
 * An ActionListener that clears the working logical root of a workspace task context.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions;

import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ClearWorkspaceTaskContextServiceComponent implements ActionListener {
	
	public static final String ICON_PATH = "com/talnoro/ghTester/diagramming/pin_remove.png"; //$NON-NLS-1$

	private final WorkspaceTaskContext m_context;

	public ClearWorkspaceTaskContextServiceComponent(WorkspaceTaskContext context) {
		m_context = context;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passing null is how the root is cleared. Each firing sets the same value, so repeated
		// firings have the same effect as one.
		m_context.setWorkingLogicalRootID(null);
	}
}
