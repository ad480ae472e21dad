/*
 * Opens the import wizard for monitors, handing it the project and the shared MonitorStateModel.
 * Unlike export, it needs no table selection and is enabled from construction. The dialog is
 * document-modal, sized 570 by 550 pixels and centred over the workbench frame.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.importMonitors.ImportMonitorsWizard;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

public class ImportMonitorsAction extends WorkbenchAction {
    /**
     * Wizard dialog size in pixels, applied before the dialog is centred and shown.
     */
    private static int WIZARD_WIDTH = 570;
    private static int WIZARD_HEIGHT = 550;
    private final MonitorStateModel monitorsModel;
    private final Project project;

    public ImportMonitorsAction(IWorkbenchWindow workbenchWindow, MonitorStateModel monitors, Project project) {
        super(workbenchWindow);
        this.monitorsModel = monitors;
        this.project = project;

        setText(GHMessages.ImportMonitorsAction_importMonitorsText);
        setToolTipText(GHMessages.ImportMonitorsAction_importMonitorsToolTipText);
        setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.IMPORT).getImage()));
        setEnabled(true);

        setDescription(GHMessages.ImportMonitorsAction_importMonitorsDescriptionText);
        setStyle(AS_PUSH_BUTTON);
        setGuideAccessibleName("importmonitors");
    }

    @Override
    public void run() {
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent arg0) {
        // A new wizard is built on each run, so no wizard state carries over between imports.
        Wizard wizard = new ImportMonitorsWizard(project, monitorsModel);
        WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getFrame(), GHMessages.ImportMonitorsAction_importMonitorsWizardTitle, wizard, null);
    	// The wizard is modal to the owning window, and setVisible blocks until it closes.
    	wizardDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    	wizardDialog.setSize(WIZARD_WIDTH, WIZARD_HEIGHT);
    	// Centres the dialog on the workbench frame that was passed in as its owner.
    	wizardDialog.setLocationRelativeTo(wizardDialog.getOwner());

        wizardDialog.setVisible(true);
    }

}
