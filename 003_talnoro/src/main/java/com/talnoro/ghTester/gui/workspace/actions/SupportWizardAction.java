/*
 * Menu action that opens the support wizard. It copies the whole text of the workspace's system
 * output console, or an empty string if that read throws for any reason. It passes that text, the
 * workbench frame, the current project and the version constants from Version to a new
 * SupportWizard. The dialog is centred on the frame and shown. Because the dialog is modal,
 * actionPerformed returns only after the wizard is disposed.
 */
package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.common.Version;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.wizards.support.SupportWizard;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.WorkspaceFactoryAction;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class SupportWizardAction extends WorkspaceFactoryAction {

	public SupportWizardAction(GHTesterWorkspace workspace,
			IWorkbenchWindow workbenchWindow) {
		super("Create support info...", "com/talnoro/ghTester/images/RIT_16.png", workspace, workbenchWindow);
	}
	
	public void actionPerformed(ActionEvent e) {
        String sysOutPut = "";
        
        try {
            // Reads from offset 0 for the document's full length, so the wizard receives all of
            // the console output.
            sysOutPut = getWorkspace().getSysOutputConsole().getDocument().getText(0, getWorkspace().getSysOutputConsole().getDocument().getLength());
        } catch (Exception e1) {}
        
        SupportWizard wizard = new SupportWizard(getWorkbenchWindow().getFrame(),
                                                 getWorkspace().getProject(),
                                                 Version.GH_TESTER_APPLICATION_NAME,
                                                 Version.COPYRIGHT_YEAR,
                                                 Version.VERSION_STRING,
                                                 sysOutPut);
        // Centring happens before setVisible, because the modal setVisible call does not return
        // until the dialog closes.
        GeneralGUIUtils.centreOnParent(wizard, getWorkbenchWindow().getFrame());
        wizard.setVisible(true);
    }

}
