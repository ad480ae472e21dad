/*
 * Runs the new-external-resource wizard and returns the application item it produced. While the
 * wizard runs, a listener on the schema provider collects the IDs of added schema sources;
 * afterwards listening stops, and a refresh runs if exactly one source was added. The wizard is
 * assembled from an EditableResourceConfigPanel as its first page, a defaults object used both for
 * skipping panels and by the panel provider, and a sync controller. Once the dialog's setVisible
 * call returns, synchronisation runs if it has not happened yet.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaProviderEvent;
import com.talnoro.schema.SchemaProviderListener;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.refresh.SchemaRefreshJob;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardDialog;
import com.talnoro.wizard.WizardPanelProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class EditableResourceWizardLauncher {

    /**
     * Records the IDs of schema sources added while it is registered with the provider, keeping
     * them in arrival order.
     */
    private static class SchemaRefresher implements SchemaProviderListener {

        private final SchemaProvider m_provider;
        private final List<String> m_refreshIds;
        private final Component m_parent;

        @Override
        public void schemaProviderUpdated(final SchemaProviderEvent event) {
            // Only SCHEMA_SOURCE_ADDDED events are recorded; all other event types are ignored.
            if (event.getType() == SchemaProviderEvent.Type.SCHEMA_SOURCE_ADDDED) {
                m_refreshIds.add(event.getSchemaSource().getID());
            }
        }

        SchemaRefresher(final Component parent, final SchemaProvider provider) {
            m_parent = parent;
            m_provider = provider;
            m_refreshIds = new ArrayList<>();
        }

        public void startListeneing() {
            m_provider.addSchemaProviderListener(this);
        }

        public void stopListening() {
            m_provider.removeSchemaProviderListener(this);
        }

        /**
         * Refreshes only when exactly one source was added; zero sources, or two or more, skip the
         * refresh. Failures are logged as warnings rather than thrown, so they cannot replace the
         * result or exception of the wizard run.
         */
        public void doRefresh() {
            if (m_refreshIds.size() != 1) {
                return;
            }

            try {
                final SchemaRefreshJob.Builder builder = new SchemaRefreshJob.Builder(m_provider);
                builder.sourceIds(m_refreshIds);
                builder.parent(m_parent);
                builder.execute();
            } catch (final Exception ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to refresh schema source", ex);
            }
        }
    }

    /**
     * Returns null when the context does not support the wizard. stopListening and doRefresh sit
     * in finally, so the listener is removed even if the wizard throws.
     */
    public static IApplicationItem createNewExternalResource(final GHTesterWorkspace workspace, final IWorkbenchWindow window, final IWorkbenchPartSite site, final String contextType, final String factoryType, final EditableResource selectedResource,
            final GuideContext guideContext) {

        final SchemaRefresher refresher = new SchemaRefresher(window.getFrame(), StaticSchemaProvider.getSchemaProvider());

        try {
            // Listening starts before the wizard opens, so sources added during it are captured.
            refresher.startListeneing();
            return X_createNewExternalResource(workspace, window, site, contextType, factoryType, selectedResource, guideContext);
        } finally {
            refresher.stopListening();
            refresher.doRefresh();
        }
    }

    private static IApplicationItem X_createNewExternalResource(final GHTesterWorkspace workspace, final IWorkbenchWindow window, final IWorkbenchPartSite site, final String contextType, final String factoryType, final EditableResource selectedResource,
            final GuideContext guideContext) {
        // A context without wizard support gets an error dialog and null, before any panel is
        // built.
        if (!DomainModelManager.isWizardSupportedInContext(contextType)) {
            JOptionPane.showMessageDialog(window.getFrame(), GHMessages.EditableResourceWizardLauncher_noEditableRes, GHMessages.EditableResourceWizardLauncher_editableRes, JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // selectedResource may be null; the panel then creates a resource once a type is chosen.
        final EditableResourceConfigPanel panel = new EditableResourceConfigPanel(window, workspace, site, contextType, selectedResource);

        final NewEditableResourceWizard wizard = X_runWizard(workspace, window, factoryType, selectedResource, panel, guideContext);

        // If the wizard closed without synchronising, synchronisation runs here before the item is
        // read.
        if (!wizard.getSyncSourceWizardController().syncPerformed()) {
            wizard.getSyncSourceWizardController().performSynchronization();
        }

        return wizard.getSyncSourceWizardController().getApplicationItem();
    }

    private static NewEditableResourceWizard X_runWizard(final GHTesterWorkspace workspace, final IWorkbenchWindow window, final String factoryType, final EditableResource selectedResource, final EditableResourceConfigPanel panel, final GuideContext guideContext) {
        // One instance serves both as the panel's skip-flag provider and as input to the panel
        // provider; its factory is null when factoryType is null.
        final AddEditableResourceToComponentPanelDefaults addEditableResourceToComponentPanelDefaults = new AddEditableResourceToComponentPanelDefaults(createEditableResourceFactory(factoryType), workspace.getProject());
        panel.setNextPanelSkipFlagProvider(addEditableResourceToComponentPanelDefaults);

        final WizardPanelProvider panelProvider = new SyncWizardPanelProvider(panel, workspace, window, addEditableResourceToComponentPanelDefaults);
        final NewEditableResourceWizard wizard = new NewEditableResourceWizard(factoryType, selectedResource, workspace.getProject(), panelProvider);

        wizard.setSyncSourceWizardController(new SyncSourceWizardController(workspace, window, EditableResourceManager.getInstance(), wizard, panelProvider));
        // The config panel is handed to start as the first page before the dialog is created.
        wizard.start(panel);
        final WizardDialog dialog = new WizardDialog(window.getFrame(), GHMessages.EditableResourceWizardLauncher_createANewExternalRes, wizard);
        dialog.enableGuideAccessibleRegistration();
        // A guide model is attached only when a guide context is supplied.
        if (guideContext != null) {
            dialog.setGuideModel(guideContext.getGuideModel());
        }
        dialog.setMinimumSize(new Dimension(600, 680));
        GeneralGUIUtils.centreOnParent(dialog, window.getFrame());
        // The wizard is returned once setVisible returns, and the caller then reads its sync
        // controller.
        dialog.setVisible(true);

        return wizard;
    }

    /**
     * Returns null for a null factoryType instead of looking up a factory.
     */
    private static EditableResourceFactory createEditableResourceFactory(final String factoryType) {
        if (factoryType != null) {
            return EditableResourceManager.getInstance().getFactory(factoryType);
        }
        return null;
    }
}
