/*
 * Provides a push-button workbench action that opens the event export wizard for whatever is
 * selected in an event viewer panel. The constructor sets the action's labels and icon, and
 * registers a selection listener on the panel. That listener enables the action only while at
 * least one event is selected. When run, the action takes the monitor state model from the monitor
 * configuration view in the active page. It builds the export wizard from the workspace's project,
 * the panel, the window frame and that model, and shows it in a document-modal dialog. Any
 * exception is reported in an error dialog owned by the window frame.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionListener;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorConfigViewPart;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.export.ExportEventsWizard;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

/**
 * The action that launches the ExportEventsWizard.
 *
 */
public class ExportEventsAction extends WorkbenchAction {

    /**
     * Handed to the export wizard on every run; the same panel is also the source of the selection
     * events that drive enablement.
     */
    private final EventViewerPanel m_eventViewerPanel;
    private final ProjectWorkspace m_workspace;
    private static final String WIZARD_TITLE = GHMessages.ExportEventsAction_title;
    /**
     * Initial dialog size is 600 wide by 500 high; the dialog is then centred on its owner.
     */
    private static final int INITIAL_HEIGHT = 500;
    private static final int INITIAL_WIDTH = 600;

    public ExportEventsAction(final IWorkbenchWindow window, final EventViewerPanel eventViewerPanel, final ProjectWorkspace workspace) {
        super(window);
        m_eventViewerPanel = eventViewerPanel;
        m_workspace = workspace;

        setText(GHMessages.ExportEventsAction_exportSelectedEvent1);
        setToolTipText(GHMessages.ExportEventsAction_exportSelectedEvent2);
        setDescription(GHMessages.ExportEventsAction_exportSelectedEventToFile);
        setImageDescriptor(ImageDescriptor.createFromImage(
                GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/Export16.gif").getImage())); //$NON-NLS-1$

        // Keeps enablement in step with the selection: a null or empty array disables the action,
        // and one or more events enables it.
        eventViewerPanel.addEventSelectionListener(new EventSelectionListener() {
            @Override
            public void selectionChanged(boolean primarySelectionChanged, RecordingStudioEvent[] selectedEvents,
                    Resolver<Recordable> resolver) {
                setEnabled(selectedEvents != null && selectedEvents.length > 0);
            }
        });

        setStyle(AS_PUSH_BUTTON);
        // Starts disabled because no selection notification has arrived yet.
        setEnabled(false);
        setGuideAccessibleName("exportevents");
    }

    @Override
    public void run() {
        // Delegates with a null event; runWithEvent never reads its argument, so both entry points
        // behave the same.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        try {
            // If the view lookup returns nothing or another view type, the cast or the call on
            // null throws a runtime exception, which the generic catch below reports.
            final MonitorStateModel monitorStateModel = ((MonitorConfigViewPart) getWorkbenchWindow().getActivePage()
                    .findView("_com.talnoro.ghTester.recordingstudio.monitorconfigview")) //$NON-NLS-1$
                            .getMonitorStateModel();

            final Wizard wizard = new ExportEventsWizard(m_workspace.getProject(), m_eventViewerPanel, getWorkbenchWindow().getFrame(),
                    monitorStateModel);

            final WizardDialog dialog = new WizardDialog(getWorkbenchWindow().getFrame(), WIZARD_TITLE, wizard, "recordingstudio.ui.monitorview.exportwizard"); //$NON-NLS-1$
            // The document-modal dialog blocks input to the owner's window tree, and
            // setVisible(true) does not return until the dialog closes.
            dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            dialog.setSize(INITIAL_WIDTH, INITIAL_HEIGHT);
            dialog.setLocationRelativeTo(dialog.getOwner());
            dialog.setVisible(true);
        } catch (final GHException ex) {
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(ex).parent(getWorkbenchWindow().getFrame()));
        } catch (final Exception ex) {
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(ex).parent(getWorkbenchWindow().getFrame()));
        }
    }
}
