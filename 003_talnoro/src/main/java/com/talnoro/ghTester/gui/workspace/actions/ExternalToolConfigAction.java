/*
 * Swing action that opens a wizard for configuring an external tool. When an editor is active, the
 * wizard is seeded with the ID of the item that editor shows, but only if that item's type is one
 * the wizard can execute. The application model and workbench page are captured once at
 * construction. Failures while building or showing the dialog are reported in an exception dialog
 * owned by the window frame.
 */
package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizard;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that allows a user to configure an external tool.
 */
public class ExternalToolConfigAction extends AbstractAction {
    
    private static final String WIZARD_TITLE = GHMessages.ExternalToolConfigAction_wizardTitle;
    private static final int INITIAL_HEIGHT = 660;
	private static final int INITIAL_WIDTH = 700;

    private final GHTesterWorkspace workspace;
    private final IWorkbenchWindow workbenchWindow;
    private final IApplicationModel model;
    private final IWorkbenchPage page;

    public ExternalToolConfigAction(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow) {
        super(GHMessages.ExternalToolConfigAction_actionName, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/external_tool_16.png"));
        
        this.model = workspace.getProject().getApplicationModel();
        // The page is read once here, so later lookups use the page that was active at
        // construction.
        this.page = workbenchWindow.getActivePage();
        this.workspace = workspace;
        this.workbenchWindow = workbenchWindow;
        setEnabled(true);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
        	// getActiveEditorId may return null, in which case the wizard gets no preselected
        	// item.
        	Wizard wizard = new ExternalToolConfigWizard(workspace.getProject(), workbenchWindow, getActiveEditorId());
			WizardDialog dialog = new WizardDialog(workbenchWindow.getFrame(), WIZARD_TITLE, wizard, "testfactory.ui.monitorview.externaltoolwizard"); //$NON-NLS-1$
			// Document-modal: input to the owner frame's window hierarchy is blocked while the
			// wizard is open.
			dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
			dialog.setSize(INITIAL_WIDTH, INITIAL_HEIGHT);
			dialog.setLocationRelativeTo(dialog.getOwner());
			dialog.setVisible(true);
        } catch (Exception ex) {
            // Catches any Exception from wizard creation or display, so errors reach the user
            // rather than the event thread.
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(ex).parent(this.workbenchWindow.getFrame()));
        }
    }

    private String getActiveEditorId() {
        IEditorPart activeEditor = page.getActiveEditor();
        // Returns null unless an editor exists and the workspace area is active.
        if (activeEditor != null && page.isWorkspaceAreaActive()) {
                // The editor input's name is used as the item ID in the model lookup.
                IApplicationItem editorItem = model.getItem(activeEditor.getEditorInput().getName());
                // Null when the name matches no item or the item's type is not executable.
                if (editorItem != null && ExternalToolConfigWizard.getExecutableTypes().contains(editorItem.getType())) {
                    return editorItem.getID();
                } 
        }
        
        return null;
    }
}
