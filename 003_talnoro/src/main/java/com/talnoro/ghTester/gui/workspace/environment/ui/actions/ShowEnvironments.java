/*
 * Defines the action that opens the environments view for the workspace's project, labelled and
 * iconed in the constructor and bound to E combined with the portable control modifier. Both run()
 * and runWithEvent call WorkspaceEnvironmentUtils.showEnvironments; the event itself is never
 * used.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ShowEnvironments extends Action {

	private final GHTesterWorkspace m_workspace;
	private final IWorkbenchWindow m_window;

	public ShowEnvironments( final GHTesterWorkspace workspace, final IWorkbenchWindow window) {
		m_workspace = workspace;
		m_window = window;
		
		setText(GHMessages.ShowEnvironments_editEnv);
		setToolTipText(GHMessages.ShowEnvironments_showEdit);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com.talnoro.ghTester",
                "com/talnoro/ghTester/environment/earth_view.png").getImage()));
		setEnabled(true);
		setStyle(AS_PUSH_BUTTON);
		// The same keystroke is built in WorkspaceEnvironmentManagerActions, so both actions
		// advertise one shortcut for showing environments.
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyUtils.getPortableControlDownMask()));
		setGuideAccessibleName("showenvironments");
	}

	@Override
	public void run() {
		this.runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		// The project is fetched at run time rather than in the constructor, so the view opens for
		// whichever project the workspace holds when the action fires.
		WorkspaceEnvironmentUtils.showEnvironments( m_workspace.getProject(), m_window);
	}
}
