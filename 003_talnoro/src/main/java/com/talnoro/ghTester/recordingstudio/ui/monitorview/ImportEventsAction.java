/*
 * Launches the wizard for importing recorded events, either from the button through run and
 * runWithEvent, or from an interactive guide through perform, whose guide model is handed to the
 * dialog. The wizard receives the project, the event viewer, the stored message modifications and
 * the monitor state model of the open monitor configuration view. Any exception raised while
 * building or showing the wizard is reported in an error dialog owned by the workbench frame.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorConfigViewPart;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.importing.ImportEventsWizard;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.ui.GuideComponent;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

public class ImportEventsAction extends WorkbenchAction {

	private final EventViewerPanel m_eventViewerPanel;

	private static final String WIZARD_TITLE = GHMessages.ImportEventsAction_importRecordedEventsWindowTitle;
    private static final int INITIAL_HEIGHT = 500;
    private static final int INITIAL_WIDTH = 700;
    private final Project m_project;
    private final MessageModificationsStore m_modificationStore;

	/**
	 * The project is read from the workspace once, here, and the action is enabled from the start.
	 */
	public ImportEventsAction(IWorkbenchWindow window, EventViewerPanel eventViewerPanel, ProjectWorkspace workspace, MessageModificationsStore modificationStore) {
        super(window);
        m_eventViewerPanel = eventViewerPanel;
        m_project = workspace.getProject();
        m_modificationStore = modificationStore;

        setText(GHMessages.ImportEventsAction_importEvent1);
        setToolTipText(GHMessages.ImportEventsAction_importEvent2);
        setDescription(GHMessages.ImportEventsAction_importEventFromFile);
        setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.IMPORT).getImage()));
        setStyle(AS_PUSH_BUTTON);
        // The name under which guides find this action; perform resolves its guide context with
        // it.
        setGuideAccessibleName("importevents"); //$NON-NLS-1$
        setEnabled(true);
    }

    @Override
    public void run() {
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent anEvent) {
        launchWizard(null);
    }

    /**
     * guideContext is null for button launches, which leaves the dialog without a guide model.
     */
    private void launchWizard(GuideContext guideContext) {
        try {
        	final IWorkbenchWindow window = getWorkbenchWindow();
			// Needs the monitor configuration view to be open on the active page. Otherwise p is
			// null, the next line throws, and the catch below shows the error.
			MonitorConfigViewPart p = (MonitorConfigViewPart) window.getActivePage().findView("_com.talnoro.ghTester.recordingstudio.monitorconfigview"); //$NON-NLS-1$
            MonitorStateModel monitorStateModel = p.getMonitorStateModel();
        	Wizard wz = new ImportEventsWizard(m_project, m_eventViewerPanel, monitorStateModel, m_modificationStore, getWorkbenchWindow().getFrame());
            WizardDialog dialog = new WizardDialog(window.getFrame(), WIZARD_TITLE, wz, "recordingstudio.ui.monitorview.importwizard"); //$NON-NLS-1$
            // Document-modal, so only windows under the same top-level owner are blocked while the
            // wizard is open.
            dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            // Sized to 700 by 500 before centring, so the centring uses the final size.
            dialog.setSize(INITIAL_WIDTH, INITIAL_HEIGHT);
            dialog.setLocationRelativeTo(dialog.getOwner());
            if (guideContext != null) {
                dialog.setGuideModel(guideContext.getGuideModel());
            }
            dialog.setVisible(true);

        } catch (GHException e) {
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).parent(getWorkbenchWindow().getFrame()));
        } catch (Exception e) {
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).parent(getWorkbenchWindow().getFrame()));
        }
    }

    @Override
    public void perform(GuideContext aGuideContext) {
        GuideContext guideContext = GuideComponent.resolveGuideContext(aGuideContext, this, getGuideAccessibleName());

        launchWizard(guideContext);
    }

}
