/*
 * Lets the user pick a result-bearing resource or a test cycle and shows the results view that
 * fits it: a type menu and a selection panel sit above a card area with one card per view plus an
 * empty card. The constructor fills the view map, then builds the components, then listens to the
 * selection panel. A "resourceSelected" event picks the view by resource type, hands it the
 * resource or cycle, shows its card and rebuilds the header around its head component. The shown
 * card also decides where the forwarding delete action goes.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.gui.resourceselection.TestCycleRenderingStrategy;
import com.talnoro.ghTester.gui.resourceviewer.performancetest.PerformanceTestResultsView;
import com.talnoro.ghTester.gui.testrun.TestCycleUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.plotting.util.resources.ChartingResourceManager;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.licence.Product;
import com.talnoro.swing.StatefulCardLayout;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ResultsGalleryController implements PropertyChangeListener {

    /**
     * Types the selection panel lets the user choose; applied in buildComponents.
     */
    public static final Set<String> RESULTS_RESOURCES;

    private static final String CONFIG_CONSTANT_RESOURCE_PANEL = "resourcePanel"; //$NON-NLS-1$
    private static final String EMPTY_CARD = "emptyCard"; //$NON-NLS-1$

    private final GHTesterWorkspace m_workspace;
    private final IWorkbenchWindow m_window;

    private final JComponent m_component = new JPanel();
    private final StatefulCardLayout m_cardLayout = new StatefulCardLayout();
    private final JPanel m_cardBody = new JPanel(m_cardLayout);
    private ResourceSelectionPanel m_selectionPanel;
    private ResourceTypeSelectorMenu m_resourceTypeMenu;
    /**
     * Keyed by resource type. Each key is also the card name of that view's body, so a card name
     * maps straight back to its view.
     */
    private final Map<String, ResultsGalleryView> m_views = new LinkedHashMap<String, ResultsGalleryView>();
    /**
     * Handed out as the delete handler; it forwards to the view whose card is shown.
     */
    private final IAction m_deleteActionHandler = new ForwardingAction();

    static {
        Set<String> types = new HashSet<>();
        types.add("test_suite_resource");
        types.add("performance_test_resource");
        types.add("test_resource");
        types.add("stub_resource");
        RESULTS_RESOURCES = Collections.unmodifiableSet(types);
    }

    /**
     * Order matters: buildComponents adds a card for each entry of m_views, so fillViews must run
     * first, and setActions needs the selection panel that buildComponents creates.
     */
    public ResultsGalleryController(GHTesterWorkspace workspace, IWorkbenchWindow window, ComponentTreeModel model, ApplicationModelUIStateModel stateModel) {
        m_workspace = workspace;
        m_window = window;
        fillViews(m_views);
        buildComponents(model, stateModel);
        setActions();
    }

    /**
     * Convenience method; delegate.
     *
     * @see com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel#getResourceID()
     *
     * @return The ID.
     */
    public String getResourceID() {
        return m_selectionPanel.getResourceID();
    }

    /**
     * Sets the ID of the resource to show.
     *
     * @param id
     *            the ID.
     */
    public void setResourceID(String id) {
        // A test cycle id is resolved to its definition so the panel can render it with a
        // test-cycle strategy; any other id uses the logical strategy.
        if (TestCycleUtils.isResourceId(id)) {
            TestCycleDefinition def = TestCycleManager.getInstance().getTestRunDefinition(TestCycleUtils.getTestRunId(id));
            m_selectionPanel.setResourceID(new TestCycleRenderingStrategy(def), id);
        } else {
            m_selectionPanel.setResourceID(ResourceLabel.LOGICAL_RENDERING_STRATEGY, id);
        }
    }

    public void openSelectedResource() {
        ResultsGalleryView view = getCurrentView();
        // Nothing opens when the empty card is shown or the view has no selection.
        ResourceSelection selection = view == null ? null : view.getSelection();
        if (selection != null) {
            OpenAction openAction = new OpenAction(m_window, selection);
            openAction.run();
        }
    }

    public JComponent getComponent() {
        return m_component;
    }

    /**
     * Save the current state of this controller
     *
     * @param config
     *            the place to write to the state
     */
    public void saveState(Config config) {
        // Only the resource reference goes into the named child; each view then writes its own
        // state straight into the given config.
        Config resourceConfig = config.createNew(CONFIG_CONSTANT_RESOURCE_PANEL);
        m_selectionPanel.getResourceReference().saveState(resourceConfig);
        config.addChild(resourceConfig);

        for (ResultsGalleryView view : getViews().values()) {
            view.saveState(config);
        }
    }

    /**
     * Restores the current state from the config.
     *
     * @param config
     *            the place to pull the state from
     */
    public void restoreState(Config config) {
        Config resourceConfig = config.getChild(CONFIG_CONSTANT_RESOURCE_PANEL);
        if (resourceConfig != null) {
            ResourceReference ref = ResourceReference.create(resourceConfig);
            // The menu's restore fires its type event with RESTORING_STATE as the old value, so
            // the type listener updates the panel's type without opening the browser.
            m_resourceTypeMenu.restoreState(m_workspace.getProject(), ref);
            // Test-cycle references are applied by id with their own strategy; other references
            // are set as they are.
            if (!handleTestCycleRestoreState(ref)) {
                m_selectionPanel.setResourceReference(ref);
            }
        } else {
            // With no saved panel state the selection is cleared.
            m_selectionPanel.setResourceID(null);
        }

        for (ResultsGalleryView view : getViews().values()) {
            view.restoreState(config);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("resourceSelected".equals(evt.getPropertyName())) {
            String resourceType = null;
            ResultsGalleryView view = null;
            String id = (String) evt.getNewValue();
            // A null id, an unknown test cycle, a missing resource or a type with no view all
            // leave view null, which shows the empty card.
            if(id != null) {
                if(TestCycleUtils.isResourceId(id)) {
                    // The definition is read from the label's rendering strategy, which
                    // setResourceID sets for test cycle ids; cycles are always shown in the suite
                    // view, which fillViews always adds, so no null check is needed.
                    TestCycleDefinition def = getSelectedTestCycleDefinition();
                    if (def != null) {
                        resourceType = "test_suite_resource";
                        view = m_views.get(resourceType);
                        view.setTestCycle(def);
                    }
                } else {
                    EditableResource resource = m_workspace.getProject().getApplicationModel().getEditableResource(id);
                    if (resource != null) {
                        resourceType = resource.getType();
                        view = m_views.get(resourceType);
                        if (view != null) {
                            view.setResource(resource);
                        }
                    }
                }
            }

            // Cards were added under the keys of m_views, so the resource type names the card; the
            // header is rebuilt with the view's head component, or with none.
            m_cardLayout.show(m_cardBody, view == null ? EMPTY_CARD : resourceType);
            doLayout(view == null ? null : view.getHeadComponent());
        } else if (ResultsGalleryView.DELETE_STATE_PROPERTY.equals(evt.getPropertyName())) {
            // Views send a Boolean under this property; it drives the enabled state of the
            // forwarding delete handler.
            m_deleteActionHandler.setEnabled((Boolean) evt.getNewValue());
        }
    }

    private TestCycleDefinition getSelectedTestCycleDefinition() {
        ResourceLabel.RenderingStrategy strategy = m_selectionPanel.getResourceLabel().getRenderingMode();
        if(strategy instanceof TestCycleRenderingStrategy) {
            return ((TestCycleRenderingStrategy) strategy).getSource();
        }
        return null;
    }

    public void setSelection(DeepLink link) {
        setResourceID(link.getApplicationItemId());
        // The link's item type must be a key of m_views; setResourceID runs first so the panel
        // shows the linked item.
        m_views.get(link.getApplicationItemType()).setSelection(link);
    }

    public IAction getDeleteActionHandler() {
        return m_deleteActionHandler;
    }

    private ResultsGalleryView getCurrentView() {
        // The empty card has no entry in m_views, so this gives null while it is shown.
        return m_views.get(m_cardLayout.getCurrentCard());
    }

    private boolean handleTestCycleRestoreState(ResourceReference ref) {
        // Pushes the menu's type, possibly just restored, to the panel before any reference is
        // set. Returns true only when the reference named a test cycle and was applied here.
        m_selectionPanel.setResourceType(m_resourceTypeMenu.getResourceType());

        if(ref != null && TestCycleUtils.isResourceId(ref.getResourceID())) {
            TestCycleDefinition def = TestCycleManager.getInstance().getTestRunDefinition(TestCycleUtils.getTestRunId(ref.getResourceID()));
            m_selectionPanel.setResourceID(new TestCycleRenderingStrategy(def), ref.getResourceID());
            return true;
        }
        return false;
    }

    private void buildComponents(ComponentTreeModel model, ApplicationModelUIStateModel stateModel) {
        ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(m_component, m_workspace.getProject());
        builder.setUnfilteredModel(model);
        builder.setStateModel(stateModel);
        // Restricts what the panel lets the user select to RESULTS_RESOURCES.
        builder.setSelectableTypes(RESULTS_RESOURCES);

        m_selectionPanel = builder.build();

        // add resource type menu
        m_resourceTypeMenu = (ResourceTypeSelectorMenu) GuideAccessibles.guideEnable(new ResourceTypeSelectorMenu(), "type"); //$NON-NLS-1$
        // Type changes from the menu go to the selection panel; pressing the menu's button itself
        // opens the resource browser.
        m_resourceTypeMenu.addPropertyChangeListener(ResourceTypeSelectorMenu.RESOURCE_TYPE_PROPERTY, createTypePropertyListener());
        m_resourceTypeMenu.addActionListener(createResourceTypeMenuActionListener());
        // Starts the panel in step with the menu's default type.
        m_selectionPanel.setResourceType(m_resourceTypeMenu.getResourceType());

        // Added before the view cards, so first() shows it until a resource is selected.
        m_cardBody.add(new JPanel(), EMPTY_CARD);
        m_cardBody.setBorder(null);

        for (Map.Entry<String, ResultsGalleryView> entry : getViews().entrySet()) {
            m_cardBody.add(entry.getValue().getBodyComponent(), entry.getKey());
            // Each body fires DELETE_STATE_PROPERTY, which propertyChange handles.
            entry.getValue().getBodyComponent().addPropertyChangeListener(ResultsGalleryView.DELETE_STATE_PROPERTY, this);
        }
        m_cardLayout.first(m_cardBody);

        // lay out the widgets
        doLayout(null);
    }

    private ActionListener createResourceTypeMenuActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                m_selectionPanel.browseResource();
            }
        };
    }

    private PropertyChangeListener createTypePropertyListener() {
        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Object type = evt.getNewValue();
                m_selectionPanel.setResourceType(type == null ? null : type.toString());
                // Compared by reference: the menu's restore path passes the RESTORING_STATE
                // constant itself as the old value, so restores never open the browser, while type
                // picks by the user do.
                if(evt.getOldValue() != ResourceTypeSelectorMenu.RESTORING_STATE) {
                    m_selectionPanel.browseResource();
                }
            }
        };
    }

    private Map<String, ResultsGalleryView> getViews() {
        return m_views;
    }

    private void doLayout(JComponent additional) {
        // Everything is removed and re-added because the column set depends on whether a head
        // component is present.
        m_component.removeAll();

        if (additional == null) {
            // layout the form
            m_component.setLayout(new TableLayout(new double[][] {
                                                    {
                                                        5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL, 5,
                                                    },
                                                    {
                                                        5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL, 5,
                                                    }, }));
             // Columns are 5-pixel gaps around a preferred-width menu column and a filling panel
             // column; rows are a preferred header row and a filling body row, and the body spans
             // columns 1 to 3 of row 3.
             m_component.add(m_resourceTypeMenu, "1,1");
             m_component.add(m_selectionPanel, "3,1");
             m_component.add(m_cardBody, "1,3,3,3");
        }  else {
            // layout the form
            m_component.setLayout(new TableLayout(new double[][] {
                                                    {
                                                        5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL, 5, TableLayoutConstants.PREFERRED, 5,
                                                    },
                                                    {
                                                        5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL, 5,
                                                    }, }));
             // Adds a preferred-width column 5 on the right for the head component, and the body
             // widens to span columns 1 to 5.
             m_component.add(m_resourceTypeMenu, "1,1");
             m_component.add(m_selectionPanel, "3,1");
             m_component.add(additional, "5,1");
             m_component.add(m_cardBody, "1,3,5,3");
        }
        // Marks the component for layout again after the swap.
        m_component.invalidate();
    }

    private void setActions() {
        // Selection events drive propertyChange, which switches cards.
        m_selectionPanel.addPropertyChangeListener("resourceSelected", this);
    }

    private void fillViews(Map<String, ResultsGalleryView> views) {
        ChartingResourceManager crm = new ChartingResourceManager(m_workspace.getProject());

        // The suite view also serves test cycles.
        views.put("test_suite_resource", new SuiteResultsView(m_workspace, m_window, crm));
        // The performance view and its card exist only when the product has performance tests.
        if (Product.getProduct().hasPerformanceTests()) {
            views.put("performance_test_resource", new PerformanceTestResultsView(m_component, m_workspace.getProject(), crm));
        }
        // Separate instances per type, because each body is added as its own card and a Swing
        // component can be in only one container.
        views.put("test_resource", new TestResultsView(this, m_component, m_workspace, m_window));
        views.put("stub_resource", new TestResultsView(this, m_component, m_workspace, m_window));
        views.put("datbase_stub_resource", new TestResultsView(this, m_component, m_workspace, m_window));
    }

    /**
     * Runs the shown view's delete action; does nothing when the empty card is shown or the view
     * gives no action.
     */
    private class ForwardingAction extends Action {

         public ForwardingAction() {
            // Starts enabled; later state comes from DELETE_STATE_PROPERTY events.
            setEnabled(true);
        }

        @Override
        public void run() {
            IAction action = delegate();
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void runWithEvent(ActionEvent event) {
            IAction action = delegate();
            if (action != null) {
                action.runWithEvent(event);
            }
        }

        protected IAction delegate() {

            ResultsGalleryView view = getCurrentView();
            return view == null ? null : view.getDeleteAction();
        }
    }
}
