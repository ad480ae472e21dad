/*
 * Action that opens the editor for one application-model item, named by a source ID, by borrowing
 * an OpenAction. The constructor copies that action's presentation, and runWithEvent looks the
 * item up in the current project and passes it to openEditor.
 */
package com.talnoro.ghTester.synchronisation.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.awt.event.ActionEvent;

public class EditSourceConfiguration extends Action{
	private final String m_sourceID;
	private final OpenAction m_openAction;
	private final IWorkbenchWindow m_window;
	
	public EditSourceConfiguration(IWorkbenchWindow window, String sourceID){
		m_window = window;
		m_sourceID = sourceID;
		
		m_openAction = new OpenAction(window, null);
		// Prefixing the borrowed id keeps this action's id distinct from the OpenAction's own.
		setId("source" + m_openAction.getId()); //$NON-NLS-1$
		setText(m_openAction.getText());
		setImageDescriptor(m_openAction.getImageDescriptor());
		setToolTipText(m_openAction.getToolTipText());
		setDescription(m_openAction.getDescription());
		setStyle(m_openAction.getStyle());
	}

	public void run() {
		runWithEvent(null);
	}

	public void runWithEvent(ActionEvent paramActionEvent) {
		// The workspace, and with it the project, is resolved from the active page when the action
		// fires, not when it is built.
		GHTesterWorkspace ws = m_window.getActivePage().getInput().getAdapter(GHTesterWorkspace.class);
		IApplicationModel model = ws.getProject().getApplicationModel();
		m_openAction.openEditor(model.getItem(m_sourceID));
	}
}
