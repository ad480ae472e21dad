package com.talnoro.ghTester.gui.workspace;

import com.talnoro.eclipse.ui.application.IWorkbenchPersistanceManager;
import com.talnoro.ghTester.gui.wizards.clone.CloneProjectWizard;
import com.talnoro.ghTester.gui.wizards.newproject.NewProjectWizard;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.wizard.WizardDialog;

import java.io.File;

import javax.swing.JFrame;

/**
 * A collection of static methods that help you coordinate the running of the various
 * workspace wizards used by this application.
 * ie the 'Create New Project' and 'Clone Project' wizards.
 */
public class WizardLibrary {

	/**
	 * Runs the new project wizard to assist the user to create a new project.
	 * @param parent the parent frame of the wizard dialog (can be null)
	 * @return The project that was created by the wizard, or null if the wizard was cancelled. 
	 */
	public static ConnectionProfile newProject(JFrame parent) {
		NewProjectWizard wizard = new NewProjectWizard();
		WizardDialog dialog = new WizardDialog(parent, GHMessages.WizardLibrary_createNewProject, wizard);
		// The dialog is centred while it still has its initial size, and only then resized to 650
		// by 607.
		dialog.setLocationRelativeTo(null);
		dialog.setSize(650,607);
		dialog.setVisible(true);

		// The profile is read only after setVisible returns. By then the wizard has either
		// produced a project or left this null.
		ConnectionProfile connectionProfile = wizard.getConnectionProfile();

		if(connectionProfile != null) {
			// workbench.props is deleted only when a project was actually created. A cancelled
			// wizard leaves it in place. The boolean returned by delete is ignored, so a missing
			// file is not an error.
			File pref=new File(IWorkbenchPersistanceManager.DEFAULT_ROOT_DIRECTORY, "workbench.props"); //$NON-NLS-1$
			pref.delete();
		}

		return connectionProfile;
	}
	
	/**
	 * Runs the clone project wizard to assist the user to clone a project.
	 * @param parent the parent frame of the wizard dialog (can be null)
	 * @param sourceProject the current project that is to be cloned.
	 * @return The project that was created by the wizard, or null if the wizard was cancelled. 
	 */
	public static ConnectionProfile cloneProject(JFrame parent, ConnectionProfile sourceProject) {
		CloneProjectWizard wizard = new CloneProjectWizard(sourceProject);
		WizardDialog dialog = new WizardDialog(parent, GHMessages.WizardLibrary_cloneProjectWizard, wizard);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	
		return wizard.getConnectionProfile();
	}
}
