/*
 * Edits a TestSuiteResource in a resource viewer. The constructor subscribes to the project's
 * application model and creates the change-management presenter. getComponent lazily builds the
 * TestSuiteEditorPanel and its page providers, and marks the editor dirty whenever the panel fires
 * the "panelUpdates" property. doSave pushes each page's pending changes and then replaces the
 * resource's model with the panel's copy, so it relies on getComponent having run first. When a
 * resource with the same ID changes in the model, the listener copies just two fields into the
 * edited resource; dispose removes that listener and disposes the panel.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.changemanagement.CMIntegrationConfigPresenter;
import com.talnoro.ghTester.changemanagement.ResourceViewerCMContribution;
import com.talnoro.ghTester.changemanagement.swing.CMIntegrationConfigurationView;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.LoggingPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherSuitePanel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * An editor for a TestSuiteResource.
 */
public class TestSuiteEditor extends AbstractResourceViewer<TestSuiteResource> {

    /**
     * Assigned only in getComponent, so it is null until then; getEditingTreeModel and addNodes
     * check for that, while doSave does not.
     */
    private TestSuiteEditorPanel m_editorPanel;

    /**
     * Created in getComponent together with the panel; doSave calls applyChanges on it.
     */
    private PageProvider m_docs;

    /**
     * Kept so that dispose can remove the same instance from the application model.
     */
    private IApplicationModelListener m_appModelListener;

    private PageProvider m_resultPublisherPanel;

    /**
     * Built in the constructor rather than in getComponent, so it exists before any view does; the
     * change-management tab view is later made from this same presenter.
     */
    private final CMIntegrationConfigPresenter m_cmIntegrationPresenter;

    private PageProvider m_loggingPanel;

    /**
     * Creates the editor and registers a listener on the application model
     * for changes to the edited resource.
     * 
     * @param res
     *            the resource to edit
     */
    public TestSuiteEditor(TestSuiteResource res) {
        super(res);
        // Registered at construction, before any component exists, and kept until dispose.
        X_addResourceChangeListener();
        m_cmIntegrationPresenter = ResourceViewerCMContribution.createCMIntegrationConfigPresenterFor(this);
    }

    /**
     * @return the tree model, or null if the editor panel has not been created
     */
    public ScenarioTreeModel getEditingTreeModel() {
        if (m_editorPanel != null) {
            return m_editorPanel.getTreeModel();
        }
        return null;
    }

    /**
     * Adds test items to the scenario currently being edited.
     * 
     * @param strategy
     *            the strategy used to add the nodes
     */
    public void addNodes(ScenarioTree.NodeAdditionStrategy strategy) {
        if (m_editorPanel != null) {
            m_editorPanel.addNodes(strategy);
        }
    }

    @Override
    public void doSave() {
        // The superclass save runs first, then each page applies its changes, and only then is the
        // tree model written back.
        super.doSave();

        m_docs.applyChanges();
        m_cmIntegrationPresenter.applyChanges();
        m_resultPublisherPanel.applyChanges();

        m_loggingPanel.applyChanges();
        
        // The panel edits a cloned model, so the resource's model changes only at this point.
        getResource().setModel(m_editorPanel.getValue());
    }

    @Override
    public JComponent getInternalViewerComponent(Component parent) {
        // The cast holds because getComponent returns m_editorPanel.
        TestSuiteEditorPanel panel = (TestSuiteEditorPanel) getComponent(parent);
        panel.expandTreeAll();
        // The view handed out is the scenario tree, not the tabbed pane that holds it.
        return panel.getView();
    }

    @Override
    protected JComponent getComponent(Component parent) {
        // The panel is built once, and later calls return the same instance.
        if (m_editorPanel == null) {
            PropertyChangeListener changeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Fires for the property name the panel is given below, which the panel raises
                    // on every tree model change.
                    TestSuiteEditor.this.fireDirty();
                }
            };
            // The same name is passed to the panel and used to subscribe here; a null name would
            // turn off the panel's change events and reference refresh.
            String changeProp = "panelUpdates";
            TestSuiteResource scenarioResource = getResource();

            ComponentTreeModel model = null;
            ApplicationModelUIStateModel stateModel = null;
            IActionBars actionBars = null;
            // the component model, state model and action bars are only used when editing
            if (getViewContext() == ResourceViewer.ResourceViewerContext.Edit) {
                model = getInput().getAdapter(ComponentTreeModel.class);
                stateModel = getInput().getAdapter(ApplicationModelUIStateModel.class);
                actionBars = getSite().getActionBars();
            }
            m_docs = DocumentationPanel.FACTORY.newInstance(this);
            JPanel cmIntegrationConfigView = new CMIntegrationConfigurationView(m_cmIntegrationPresenter);
            m_resultPublisherPanel = ResultPublisherSuitePanel.FACTORY.newInstance(this);
            m_loggingPanel = LoggingPanel.FACTORY.newInstance(this);
            m_editorPanel = new TestSuiteEditorPanel(getWorkbenchWindow(), scenarioResource.getProject(),
                    scenarioResource.getID(), model, stateModel, m_docs, changeProp, scenarioResource.getModel(),
                    actionBars, cmIntegrationConfigView, m_resultPublisherPanel, m_loggingPanel);
            m_editorPanel.addPropertyChangeListener(changeProp, changeListener);

            // Queued on the Swing event thread, so it runs after this call has returned the
            // finished panel.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    m_editorPanel.ensureUptoDateReferences();
                }
            });
        }
        return m_editorPanel;
    }

    private IWorkbenchWindow getWorkbenchWindow() {
        // Gives null when there is no site or page, instead of failing on the chain.
        return getPage() == null ? null : getPage().getWorkbenchWindow();
    }

    private IWorkbenchPage getPage() {
        return getSite() == null ? null : getSite().getPage();
    }

    /**
     * Adds a listener to the application model. When the resource edited here
     * changes in the model, its publish results field and WSDL operation schema ID
     * are copied into the edited resource.
     */
    private void X_addResourceChangeListener() {
        m_appModelListener = new IApplicationModelListener() {
            @Override
            public void applicationItemEvent(ApplicationModelEvent event) {
                // Events of any other type are ignored.
                if (event.getType().equals(ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED)) {
                    // only react to a TestSuiteResource with the same ID as this editor's resource
                    EditableResource editableResource = event.getEditableResource(ResourceDeserialisationContext.createDefaultContext());
                    if (editableResource != null && editableResource instanceof TestSuiteResource) {
                        // Only a change to the same resource ID as the one being edited is
                        // applied.
                        if (editableResource.getID().equals(getResource().getID())) {

                            // Update model to ensure only required changes are updated and not everything
                            TestSuiteResource newValues = (TestSuiteResource) editableResource;
                            TestSuiteResource oldValues = getResource();
                            // Only these two fields are copied; the rest of the edited resource,
                            // including its model, is left as it is.
                            oldValues.setPublishResultsField(newValues.getPublishResultsField());
                            oldValues.setWSDLOperationSchemaID(newValues.getWSDLOperationSchemaID());
                        }
                    }

                }
            }
        };
        // Subscribes to item events for all items, so filtering by ID has to happen in the
        // callback.
        getResource().getProject().getApplicationModel()
                .addListener(m_appModelListener, IApplicationModel.EVENTS_WITH_ITEM, IApplicationModel.ALL_ITEMS);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The panel may never have been created if no component was requested.
        if (m_editorPanel != null) {
            m_editorPanel.dispose();
        }
        if (m_appModelListener != null) {
            getResource().getProject().getApplicationModel().removeListener(m_appModelListener);
            // Cleared so that a second dispose does not remove the listener again.
            m_appModelListener = null;
        }
    }
}
