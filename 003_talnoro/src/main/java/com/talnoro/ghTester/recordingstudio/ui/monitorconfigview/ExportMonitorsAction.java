/*
 * Opens the export wizard for the monitors selected in the monitor table. The action starts
 * disabled, and a listener on the table enables it whenever the selection holds at least one ID.
 * The wizard receives the project, the monitor model and the IDs selected at the moment it runs.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.exportMonitors.ExportMonitorsWizard;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MonitorSelectedListener;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

public class ExportMonitorsAction extends WorkbenchAction {
    /**
     * Wizard dialog size in pixels, applied in runWithEvent before the dialog is centred on its
     * owner.
     */
    private static int WIZARD_WIDTH = 510;
    private static int WIZARD_HEIGHT = 300;
    private final MonitorStateModel monitorsModel;
    private final MonitorStateTable view;
    private final Project project;

    public ExportMonitorsAction(IWorkbenchWindow workbenchWindow, MonitorStateModel monitorStateModel, Project project, MonitorStateTable view) {
        super(workbenchWindow);
        this.monitorsModel = monitorStateModel;
        this.project = project;
        this.view = view;

        setText(GHMessages.ExportMonitorsAction_exportMonitorsText);
        setToolTipText(GHMessages.ExportMonitorsAction_exportMonitorsToolTipText);
        setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.EXPORT).getImage()));
        setEnabled(false);

        view.addMonitorSelectedListener(new MonitorSelectedListener() {
            @Override
            public void selectionChanged( List<String> selectedMonitorIDs ) {
                // Example: clearing the selection passes an empty list of size 0, which disables
                // the action; selecting one monitor enables it.
                ExportMonitorsAction.this.setEnabled( selectedMonitorIDs.size() > 0 );
            }
        });

        setDescription(GHMessages.ExportMonitorsAction_exportMonitorsDescriptionText);
        setStyle(AS_PUSH_BUTTON);
        setGuideAccessibleName("exportmonitors");
    }

    @Override
    public void run() {
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent arg0) {
        // Arrays.asList wraps the selected-ID array in a fixed-size list view backed by that
        // array.
        Wizard wizard = new ExportMonitorsWizard(project, monitorsModel, Arrays.asList(view.getSelectedIds()));
        WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getFrame(), GHMessages.ExportMonitorsAction_exportMonitorsWizardTitle, wizard, null);
    	// Document modality blocks the owning window while the wizard is open, and setVisible
    	// returns only when the wizard closes.
    	wizardDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
    	wizardDialog.setSize(WIZARD_WIDTH, WIZARD_HEIGHT);
    	wizardDialog.setLocationRelativeTo(wizardDialog.getOwner());

        wizardDialog.setVisible(true);
    }
}
