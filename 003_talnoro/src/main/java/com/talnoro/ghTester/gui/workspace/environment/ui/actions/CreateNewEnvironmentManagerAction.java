/*
 * Defines the toolbar and menu action "create a new environment", with a fixed ID, label, tooltip
 * and icon set in the constructor. Running it by either entry point hands the workspace and
 * workbench window to WorkspaceEnvironmentUtils.showEnvironmentsAndCreate. The incoming event is
 * ignored, so run() and runWithEvent behave the same.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class CreateNewEnvironmentManagerAction extends Action {

	public static final String ID      = "ghtester_environments_new";
	public static final String LABEL   = GHMessages.CreateNewEnvironmentManagerAction_createNewEnv;
	public static final String TOOL_TIP = GHMessages.CreateNewEnvironmentManagerAction_createANewTesting;

	private final GHTesterWorkspace m_workspace;
	private final IWorkbenchWindow m_workbenchWindow;

	public CreateNewEnvironmentManagerAction( final GHTesterWorkspace workspace, final IWorkbenchWindow workbenchWindow) {
		m_workspace = workspace;
		m_workbenchWindow = workbenchWindow;

		setId(ID);
		// A fixed key, independent of the translated label, so it does not change with the
		// language.
		setGuideAccessibleName("createenvironment");
		setText(LABEL);
		setToolTipText(TOOL_TIP);
		setStyle(AS_PUSH_BUTTON);
		setEnabled(true);
		setImageDescriptor(ImageDescriptor.createFromImage( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_add.png").getImage()));
	}

	@Override
	public void run() {
		// There is no event when the action is run programmatically; null is passed on, and
		// runWithEvent never reads it.
		this.runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent event ) {
		WorkspaceEnvironmentUtils.showEnvironmentsAndCreate( m_workspace, m_workbenchWindow);
	}
}
