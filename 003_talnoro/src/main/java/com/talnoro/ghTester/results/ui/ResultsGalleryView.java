package com.talnoro.ghTester.results.ui;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.testrun.TestCycleDefinition;

import javax.swing.JComponent;

/**
 * Contract for a results view that ResultsGalleryController shows under its resource type. The
 * controller adds getBodyComponent() once as a card and listens on it, so it should return the
 * same component each time. DELETE_STATE_PROPERTY must carry a Boolean. A null head component
 * gives the layout without the extra column. All views save into one shared config.
 */
public interface ResultsGalleryView {

    /**
     * This property should be fired when the delete action is enabled or
     * disabled.
     */
    String DELETE_STATE_PROPERTY = "deleteProperty"; //$NON-NLS-1$

    /**
     * Get the resource currently selected in this view.
     */
    ResourceSelection getSelection();

    /**
     * Get the resource currently selected in this view.
     */
    EditableResource getResource();

    /**
     * Get the test cycle currently selected in this view.
     */
    TestCycleDefinition getTestCycle();

    /**
     * Set the resource to select in this view.
     * 
     * @param resource
     *            the resource to select
     */
    void setResource(EditableResource resource);

    /**
     * Set the test cycle to select in this view.
     * 
     * @param testCycle
     *            the test cycle to select.
     */
    void setTestCycle(TestCycleDefinition testCycle);

    /**
     * This is the body component of the view which contains the main ui.
     */
    JComponent getBodyComponent();

    /**
     * This is the 'header' component of the view which appears to the top right
     * of the resource selection widget. If null then no additional content is
     * shown.
     */
    JComponent getHeadComponent();

    /**
     * Save the current state of this view
     *
     * @param config
     *            the place to write to the state
     */
    void saveState(Config config);

    /**
     * Restore the state for this view.
     *
     * @param config
     *            the place to pull the state from
     */
    void restoreState(Config config);

    /**
     * Set the selection in this view to something interesting. The link
     * must be non null and must point to an entity that is supported by this
     * particular view
     *
     * @param link
     *            the link to display in this view.
     */
    public void setSelection(DeepLink link);

    /**
     * Get the delete action associated with this view, the action should also
     * fire the
     * {@link ResultsGalleryView#DELETE_STATE_PROPERTY}
     */
    IAction getDeleteAction();
}
