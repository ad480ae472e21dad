package com.talnoro.ghTester.results.ui;

import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestEditableResourceDescriptor;
import com.talnoro.ghTester.gui.testrun.TestCycleUtils;
import com.talnoro.ghTester.gui.testrun.actions.TestCycleManagerAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.jidesoft.swing.JideSplitButton;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * The selector menu for templates.
 * 
 */
public class ResourceTypeSelectorMenu extends JideSplitButton {

    /** The property propagated when a template type is selected in the menu. */
    public static final String RESOURCE_TYPE_PROPERTY = "resource_type_property";

    /** The type of component in the menu. */
    public static final String TYPE_NAME = "rtsm_resource_type";

    /**
     * Sent as the old value of RESOURCE_TYPE_PROPERTY during a restore. Listeners compare it by
     * identity, so they must use this constant, not an equal string.
     */
    public static final String RESTORING_STATE = "restoringState";

    // The default selected resource type
    private String m_resourceType = "test_suite_resource";

    private final ResourceTypeAction m_suiteAction = new ResourceTypeAction(GHMessages.ResourceTypeSelectorMenu_suite, "com/talnoro/ghTester/images/settings.png", "test_suite_resource");//$NON-NLS-1$
    private final ResourceTypeAction m_testAction = new ResourceTypeAction(GHMessages.ResourceTypeSelectorMenu_test, TestEditableResourceDescriptor.ICON, "test_resource");
    private final ResourceTypeAction m_stubAction = new ResourceTypeAction(GHMessages.ResourceTypeSelectorMenu_stub, "com/talnoro/ghTester/images/stub.png", "stub_resource");//$NON-NLS-1$
    private final ResourceTypeAction m_perftAction = new ResourceTypeAction(GHMessages.ResourceTypeSelectorMenu_prefTest, "com/talnoro/ghTester/images/performancetest.png", "performance_test_resource");//$NON-NLS-1$
    private final ResourceTypeAction m_testCycleAction = new ResourceTypeAction(TestCycleManagerAction.DISPLAY_LABEL, "com/talnoro/ghTester/images/TestRun.png", TestCycleDefinition.TEMPLATE_TYPE);

    /**
     * Maps each accepted type key to its action; keys without an entry are rejected by
     * setResourceType.
     */
    private final Map<String, ResourceTypeAction> m_actionMap = new HashMap<String, ResourceTypeAction>();

    public ResourceTypeSelectorMenu() {
        m_actionMap.put("test_suite_resource", m_suiteAction);
        m_actionMap.put("test_resource", m_testAction);
        m_actionMap.put("stub_resource", m_stubAction);
        // Database stubs share the stub action, so choosing this type shows the stub button and
        // the stored type becomes "stub_resource".
        m_actionMap.put("datbase_stub_resource", m_stubAction);
        m_actionMap.put(TestCycleDefinition.TEMPLATE_TYPE, m_testCycleAction);

        // Menu order is fixed here; the performance test entry, when present, always comes last.
        this.add(m_suiteAction);
        this.add(m_testAction);
        this.add(m_stubAction);
        this.add(m_testCycleAction);

        // Without performance tests this type is neither listed nor mapped, so setResourceType
        // rejects it.
        if (Product.getProduct().hasPerformanceTests()) {
            m_actionMap.put("performance_test_resource", m_perftAction);
            this.add(m_perftAction);
        }
        // Starts on the suite entry; the old and new type are equal, so no change event is
        // delivered.
        setButtonDetails(m_suiteAction, false);
    }

    public String getResourceType() {
        return m_resourceType;
    }

    public void setResourceType(String resourceType) {
        setResourceType(resourceType, false);
    }

    /**
     * A null type selects the suite entry; any other unmapped type throws
     * IllegalArgumentException.
     */
    private void setResourceType(String resourceType, boolean restoringState) {
        ResourceTypeAction action;
        if (resourceType == null) {
            action = m_suiteAction;
        } else {
            action = m_actionMap.get(resourceType);
        }

        if (action == null) {
            throw new IllegalArgumentException("Unsupported resource template type."); //$NON-NLS-1$
        }

        setButtonDetails(action, restoringState);
    }

    /**
     * Leaves the type unchanged when ref or its ID is null. Test cycle IDs map to the test cycle
     * type; other IDs map to the type the application model reports, and a null type falls back to
     * the suite.
     */
    public void restoreState(Project project, ResourceReference ref) {
        if (ref != null) {
            String id = ref.getResourceID();
            String type = null;
            if (id != null) {
                if (TestCycleUtils.isResourceId(id)) {
                    type = TestCycleDefinition.TEMPLATE_TYPE;
                } else {
                    type = project.getApplicationModel().getItemType(id);
                }
                setResourceType(type, true);
            }
        }
        // Always fired, even when nothing was restored. RESTORING_STATE as the old value differs
        // from every type, so the event is delivered and listeners sync without browsing.
        firePropertyChange(RESOURCE_TYPE_PROPERTY, RESTORING_STATE, m_resourceType);
    }

    private void setButtonDetails(ResourceTypeAction action, boolean restoringState) {
        // Set the property.
        String oldValue = m_resourceType;
        // Stores the action's own type, not the key used to find it.
        m_resourceType = action.getResourceType();

        // Set the label and icon.
        this.setText(action.getValue(AbstractAction.NAME).toString());
        this.setIcon((Icon) action.getValue(AbstractAction.SMALL_ICON));

        // Send a property change event.
        firePropertyChange(RESOURCE_TYPE_PROPERTY, restoringState ? RESTORING_STATE : oldValue, m_resourceType);
    }

    /**
     * This Action links the property data with this button. If the action is
     * selected then the data is updated and the component is notified.
     */
    private class ResourceTypeAction extends AbstractAction {

        private final String m_resourceType;

        /**
         * Creates an action associated with this button.
         * 
         * @param name
         *            The name of the template type.
         * @param iconPath
         *            The path to the icon to display.
         * @param resourceType
         *            The type of template associated with the action.
         */
        public ResourceTypeAction(String name, String iconPath, String resourceType) {
            super(name, GeneralGUIUtils.getIcon(iconPath));
            this.m_resourceType = resourceType;
        }

        /**
         * Returns the resource type.
         * 
         * @return The resource type.
         */
        public String getResourceType() {
            return m_resourceType;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A menu choice is a user selection, so the real old type is sent and listeners may
            // open the browser.
            setButtonDetails(this, false);
        }
    }
}
