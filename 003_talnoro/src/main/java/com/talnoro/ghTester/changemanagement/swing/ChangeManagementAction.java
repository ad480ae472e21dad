/*
 * Gives the user a way to raise a defect. When run, it reads the project's change management
 * model. If the model has integrations, it opens a `CMCreationDialog` that carries the deep link
 * given at construction. Otherwise it asks OK/Cancel and, on OK, opens the project properties at
 * the change management page.
 */
package com.talnoro.ghTester.changemanagement.swing;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.changemanagement.CMModel;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorUtils;
import com.talnoro.ghTester.gui.project.actions.ProjectPropertiesAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Launches the create defect dialog, prompts the user to manage their change management
 * integration if necessary.
 *
 */
public class ChangeManagementAction extends AbstractAction {
	private final IWorkbenchWindow window;
	private final Project  project;

	/**
	 * Passed unchanged to the creation dialog; this class never reads its contents.
	 */
	private final DeepLink link;

	private static final String ICON_PATH = "com/talnoro/ghTester/images/debug_add.png";

	public ChangeManagementAction(IWorkbenchWindow window,GHTesterWorkspace workspace, DeepLink link) {
		super(GHMessages.ChangeManagementAction_raiseDefect, GeneralGUIUtils.getIcon(ICON_PATH));
		putValue(SHORT_DESCRIPTION,GHMessages.ChangeManagementAction_createAWorkItem);
		this.window = window;
		// The project is captured once here, so a later change of the workspace's project is not
		// seen by this action.
		this.project = workspace.getProject();
		this.link = link;
	}

	@Override
    public void actionPerformed(ActionEvent e) {
        // The model is read on every invocation, so integrations configured after this action was
        // built are picked up.
        CMModel model = project.getProjectDefinition().getChangeManagementModel();
        Component parent = ComparatorUtils.getParentComponent(window, e);

        if (model.hasIntegrations()) {
            JDialog dialog = new CMCreationDialog(parent, project, link);
            GeneralGUIUtils.centreOnScreen(dialog);
            dialog.setVisible(true);
        }
        else {
            int result = JOptionPane.showConfirmDialog(parent,
            		GHMessages.ChangeManagementAction_thereAreCurrentlyNoChange,GHMessages.ChangeManagementAction_noChangeManagement,
                    JOptionPane.OK_CANCEL_OPTION);

            // `JOptionPane.YES_OPTION` and `OK_OPTION` share the value 0, so an OK press matches
            // here; Cancel or closing the dialog does nothing.
            if (result == JOptionPane.YES_OPTION) {
            	ProjectPropertiesAction.openProjectProperties(window,GHMessages.ChangeManagementAction_changeManagement,project);
            }
        }
    }
}
