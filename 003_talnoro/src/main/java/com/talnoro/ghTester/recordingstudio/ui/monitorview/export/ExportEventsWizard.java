/*
 * A wizard that exports monitored events. The constructor installs ExportEventsWizardPanelProvider
 * and stores the project, event viewer, workbench frame and monitor state model as context
 * attributes under string keys. It then starts on EXPORT_TYPE_PANEL. Panels read these attributes
 * by the same keys, so they are set before start creates the first page.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.export;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;

import java.awt.Component;

/**
 * Wizard for exporting events to a file or to RTCP.
 */
public class ExportEventsWizard extends Wizard {

    /**
     * Constant names double as the string panel IDs passed to the panel provider.
     */
    public enum WizardPanels {
        EXPORT_TYPE_PANEL,
        RTCP_PANEL,
        FILE_PANEL,
        HAR_FILE_PANEL
    }

    /**
     * @param  project               Target project environments and services are associated with.
     * @param  eventViewer           event viewer holding the events
     * @param  workbenchWindowFrame
     * @param  monitorStateModel
     * @throws GHException
     */
    public ExportEventsWizard(final Project project,
            final EventViewerPanel eventViewer,
            final Component workbenchWindowFrame,
            final MonitorStateModel monitorStateModel) throws GHException {

        WizardContext context = getWizardContext();
        context.setWizardPanelProvider(new ExportEventsWizardPanelProvider());
        initialiseContext(project, eventViewer, workbenchWindowFrame, monitorStateModel);

        start(context.getWizardPanelProvider().createNewPanel(WizardPanels.EXPORT_TYPE_PANEL.name()));
    }

    @Override
    protected void dispose() {
        super.dispose();
        // The shared context is disposed only after the wizard's own disposal has run.
        getWizardContext().dispose();
    }

    private void initialiseContext(final Project project,
            final EventViewerPanel eventViewer,
            final Component workbenchWindowFrame,
            MonitorStateModel monitorStateModel){

        WizardContext context = getWizardContext();
        // These keys must match what the panels read; for example, ExportEventsTypeWizardPanel
        // reads "project" and "workbench.window.frame".
        context.setAttribute("project", project);
        context.setAttribute("event.viewer", eventViewer);
        context.setAttribute("workbench.window.frame",workbenchWindowFrame);
        context.setAttribute("monitorStateModel",monitorStateModel);
    }
}
