/*
 * An ActionListener that, when fired, makes one application item the working logical root of a
 * workspace task context. It does this by passing the item's ID to setWorkingLogicalRootID. The
 * context and the item are fixed at construction.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ChangeWorkspaceTaskContextServiceComponent implements ActionListener {
	
	public static final String CHANGE_WORKSPACE_TASK_CONTEXT_SC_ICON_PATH = "com/talnoro/ghTester/diagramming/pin_green.png"; //$NON-NLS-1$

	private final WorkspaceTaskContext m_context;
	private final IApplicationItem m_selectedApplicationItem;

	public ChangeWorkspaceTaskContextServiceComponent(WorkspaceTaskContext context, IApplicationItem selectedApplicationItem) {
		m_context = context;
		m_selectedApplicationItem = selectedApplicationItem;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The ID is read at the moment the action fires, not when the listener is created.
		m_context.setWorkingLogicalRootID(m_selectedApplicationItem.getID());
	}
}
