/*
 * Swing panel that shows the chosen resource in a ResourceLabel, laid out in one TableLayout row
 * with a browse button, optional extra action buttons and a clear button. The constructor reads
 * its settings from a ResourceSelectionPanelBuilder. It writes the builder's defaults and hooks
 * the builder's SelectionValidator to the label before it builds the UI. Browsing either opens a
 * test cycle dialog, which sets the label directly, or builds a ResourceSelector whose chosen id
 * is handed to the validator; the pass and fail callbacks then write that id into the label. Label
 * selection events are re-fired from the panel as RESOURCE_SELECTED_CHANGE_PROPERTY and also
 * re-evaluate which controls are enabled.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.testrun.TestCycleSelectionDialog;
import com.talnoro.ghTester.gui.testrun.TestCycleUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A <i>resource</i> can be a <i>logical resource</i> or <i>physical resource</i> or <i>test cycle</i>
 *
 * @see ResourceLabel
 * @see ResourceSelectionPanelBuilder
 */
public class ResourceSelectionPanel extends JPanel implements GuideAccessibleContainer {

    /**
     * Property name the label fires; X_addListeners relays it from this panel with the label
     * event's old and new values.
     */
    public static final String RESOURCE_SELECTED_CHANGE_PROPERTY = "resourceSelected";

    /**
     * Key an extra Action may carry as a value; registerGuideAccessibles uses it as the guide id
     * of that action's button.
     */
    public static final String ACTION_PROPERTY_GUIDE_ID = "guide.id";

    private final ResourceSelectionPanelBuilder m_builder;
    private final ResourceLabel m_label;
    private final JButton m_browseButton;
    private final JButton m_clearButton;

    /**
     * Buttons made from getExtraActions, in column order; their count fixes the clear button's
     * column.
     */
    private final List<JButton> extraButtons = new ArrayList<JButton>();

    //TODO: Instead of having this type, the builder is created after the resource selection panel?
    private String m_resourceType = null;

    /**
     * Create a new panel via {@link ResourceSelectionPanelBuilder}
     *
     * @param builder the builder holding the panel's settings
     */
    protected ResourceSelectionPanel(ResourceSelectionPanelBuilder builder) {
        m_builder = builder;
        // The rendering strategy is chosen from the builder before the label exists, and a null
        // strategy leaves the label's own default.
        m_label = X_createLabel(builder.getProject(), X_createRenderer(builder), builder.isFlagErrorWhenEmpty());
        m_browseButton = new JButton(new BrowseAction());
        // ClearAction's constructor reads the label's text and adds a listener to it, so it has to
        // be created after the label.
        m_clearButton = new JButton(new ClearAction());

        // Defaults (selection strategy, filters, icon, option) are written into the builder before
        // the validation callbacks and the UI, so the builder is complete when browse first uses
        // it.
        ResourceSelectionPanelUtils.updateBuilder(m_builder);
        X_updateBuilderForValidation(m_builder);
        // X_buildUI calls the overridable getExtraActions here, so a subclass override runs before
        // that subclass's own field initializers.
        X_buildUI();
        X_addListeners();

        // The clear button is always added by X_buildUI first and is removed again here when the
        // builder asked to hide it.
        if(builder.isHideClearButton()) {
            setClearButtonVisible(false);
        }
    }

    /**
     * Set the {@link ResourceSelectionModel} for this panel. This allows resource re-use across
     * multiple panels.
     *
     * @param resourceSelectionModel
     */
    public void setResourceSelectionModel(ResourceSelectionModel resourceSelectionModel) {
        // A null model leaves the builder unchanged; otherwise its tree and state models go to the
        // builder, and the selector built on the next browse uses them.
        if(resourceSelectionModel != null) {
            m_builder.setUnfilteredModel(resourceSelectionModel.getComponentTreeModel());
            m_builder.setStateModel(resourceSelectionModel.getTreeStateModel());
        }
    }

    /**
     * @return the unique id of the selected resource
     */
    public String getResourceID(){
        return m_label.getResourceID();
    }

    /**
     * Set the selected resource via the supplied id based on the rendering strategy.
     *
     * @param strategy how to render the given id
     * @param resourceID unique id of the resource
     */
    public void setResourceID(ResourceLabel.RenderingStrategy strategy, String resourceID) {
        m_label.setResourceID(strategy, resourceID);
    }

    /**
     * Set the selected resource via a resource id.
     *
     * @param resourceID unique id of the resource
     */
    public void setResourceID(String resourceID) {
        m_label.setResourceID(resourceID);
    }

    /**
     * @return A resource reference from the selected resource
     */
    public ResourceReference getResourceReference() {
        return m_label.getResourceReference();
    }

    /**
     * Set the selected resource via a {@link ResourceReference}
     *
     * @param r a {@link ResourceReference} specifying the resource
     */
    public void setResourceReference(ResourceReference r) {
        m_label.setResourceReference(r);
    }

    public void setClearButtonVisible(boolean visible) {
        if(visible) {
            // Re-adds the clear button in the column after the extra buttons: with two extra
            // buttons this is 4 + 2*2 = column 8, the same column X_addExtraActions returned.
            this.add(m_clearButton, (4 + 2 * extraButtons.size()) + ",0");
        }
        else {
            // revalidate lays the row out again once the button is gone.
            remove(m_clearButton);
            revalidate();
        }
    }

    public void overrideTooltip(String tooltip) {
        this.m_label.overrideTooltip(tooltip);
    }

    /**
     * Retrieve the {@link ResourceLabel} for this {@link ResourceSelectionPanel}
     *
     * @return
     */
    public ResourceLabel getResourceLabel() {
        return m_label;
    }

    /**
     * Set the type of the resource the panel is selecting
     * @param type
     */
    public void setResourceType(String type) {
        m_resourceType = type;
    }

    /**
     * Get the type of the resource the panel is selecting
     *
     * @return The type of the resource
     */
    public String getResourceType() {
        return this.m_resourceType;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // JPanel.setEnabled does not pass the state on to child components, so the refresh applies
        // it to the label and buttons.
        X_refreshComponents();
    }

    public void browseResource() {
        // Starts the browse flow by clicking the browse button programmatically.
        m_browseButton.doClick();
    }

    public void dispose() {
        // The validator belongs to the builder, so this disposes the validator that every panel
        // built from the same builder shares.
        m_builder.getSelectionValidator().dispose();
    }

    /**
     * Empty list of {@link Action}s
     */
    protected List<Action> getExtraActions() {
        // Subclasses override this to add buttons between browse and clear; it is read once,
        // during construction.
        return Collections.emptyList();
    }

    private void X_addListeners() {
        m_label.addPropertyChangeListener(RESOURCE_SELECTED_CHANGE_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Relays the label's event with this panel as source, then refreshes enablement,
                // so listeners on the panel see every label selection change.
                firePropertyChange(RESOURCE_SELECTED_CHANGE_PROPERTY, evt.getOldValue(), evt.getNewValue());
                X_refreshComponents();
            }
        });
    }

    private void X_refreshComponents() {
        // Clear and the label are enabled only when the panel is enabled and the label shows text;
        // browse depends on the panel alone.
        m_clearButton.setEnabled(isEnabled() && m_label.getText() != null);
        m_browseButton.setEnabled(isEnabled());
        m_label.setEnabled(isEnabled() && m_label.getText() != null);
    }

    private void X_buildUI() {

        List<Action> extraActions = getExtraActions();
        // One row of preferred height; the columns come from X_getColumns.
        setLayout(new TableLayout(new double[][] { X_getColumns(extraActions), { TableLayout.PREFERRED } }));

        add(m_label, "0,0");
        add(m_browseButton, "2,0");

        // Extra buttons go in columns 4, 6, ...; the returned column is where clear goes.
        int insert = X_addExtraActions(extraActions);

        add(m_clearButton, insert + ",0");
    }

    private int X_addExtraActions(List<Action> extraActions) {

        int insert = 4;

        for(Action action : extraActions) {
            JButton b = new JButton(action);
            this.add(b, insert + ",0");
            extraButtons.add(b);
            insert+=2;
        }

        return insert;
    }

    private static ResourceLabel X_createLabel(Project project, ResourceLabel.RenderingStrategy renderingStrategy, boolean flagErrorWhenEmpty) {
        ResourceLabel ret = new ResourceLabel(project);
        ret.setFlagErrorWhenEmpty(flagErrorWhenEmpty);
        if (renderingStrategy != null) {
            ret.setRenderingMode(renderingStrategy);
        }
        return ret;
    }

    private double[] X_getColumns(List<Action> extraActions) {

        // Two slots per control (the control, then a gap) for the label, browse, each extra and
        // clear. With one extra action this is (1+3)*2 = 8 slots, filled as
        // FILL,5,PREF,5,PREF,5,PREF, with the last slot left at 0; the 5s are 5-pixel gaps.
        double[] ret = new double[(extraActions.size() + 3) * 2];

        // label column
        ret[0] = TableLayout.FILL;
        ret[1] = 5;

        // browse column
        ret[2] = TableLayout.PREFERRED;
        ret[3] =  5;

        int index = 4;

        for(int i=0; i<extraActions.size(); i++) {
            ret[index] = TableLayout.PREFERRED;
            index++;
            ret[index] =  5;
            index++;
        }

        // Clear button column; no gap follows it.
        ret[index] = TableLayout.PREFERRED;
        index++;

        return ret;
    }

    private ResourceLabel.RenderingStrategy X_createRenderer(ResourceSelectionPanelBuilder builder) {
        // Choice order: an explicit strategy from the builder, then the infrastructure logical
        // strategy, then a physical strategy for a physical root; otherwise null.
        if(builder.getRendereringStrategy() != null) {
            return builder.getRendereringStrategy();
        }

        if(builder.isInfrastructureComponent()) {
            return ResourceLabel.INFRASTRUCTURE_LOGICAL_RENDERING_STRATEGY;
        }

        if(builder.isPhysicalRoot()) {
            return new PhysicalRenderingStrategy(null);
        }

        return null;
    }

    private boolean isTestCycle() {
        // True only when a type was set and it equals the test cycle template type.
        if(m_resourceType == null
                || !m_resourceType.equals(TestCycleDefinition.TEMPLATE_TYPE)) {
            return false;
        }

        return true;
    }

    private void X_showTestCycleSelectionDialog() {
        try {
            // show the select test run dialog
            TestCycleSelectionDialog dlg= new TestCycleSelectionDialog(SwingUtilities.getWindowAncestor(this));
            dlg.setVisible(true);

            // Cancelling leaves the current selection untouched.
            if(dlg.wasCancelled()){
                return;
            }

            // have our resource id
            TestCycleDefinition def = dlg.getTestRunDefinition();
            if(def != null){
                // The test cycle id goes onto the label directly, without passing through the
                // selection validator.
                m_label.setResourceID(
                        new TestCycleRenderingStrategy(def),
                        TestCycleUtils.createResourceId( def.getId() ) );
            }
        }
        catch (GHException t) {
            TestCycleUtils.showException( GHMessages.ResourceSelectionPanel_failedToRetrieve, t );
        }
    }

    private class BrowseAction extends AbstractAction {

        public BrowseAction() {
            super(GHMessages.ResourceSelectionPanel_browse);
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Test cycle resources use their own dialog; otherwise a ResourceSelector is shown
            // only if the builder can build one, and if it cannot, browse does nothing.
            if (isTestCycle()) {
                X_showTestCycleSelectionDialog();
            }
            else if(m_builder.canBuildResourceSelector()){
                // A type set on the panel replaces the builder's selectable types, adding a second
                // type for the stub resource type. Strategy and filters are then rebuilt for it on
                // every browse.
                if(m_resourceType != null){
                    Set<String> selectableTypes = new HashSet<String>();
                    selectableTypes.add(m_resourceType);
                    if ("stub_resource".equals(m_resourceType)) {
                        selectableTypes.add("datbase_stub_resource");
                    }
                    m_builder.setSelectableTypes(selectableTypes);
                    ResourceSelectionPanelUtils.updateBuilderForceFilters(m_builder);
                }

                String id = m_label.getResourceID();
                // Preselects the current resource in the selector; with no current id, the builder
                // keeps whatever selection it already had.
                if(id != null){
                    m_builder.setSelection(id);
                }

                ResourceSelector rs = m_builder.buildResourceSelector();
                rs.setVisible(true);

                // The chosen id is not written to the label here; it goes to the validator, and
                // the callbacks set in X_updateBuilderForValidation update the label.
                if(!rs.wasCancelled()){
                    // Only the first element of the selection is used.
                    IComponentNode node = (IComponentNode) rs.getSelection().getFirstElement();

                    //fire a validation request
                    m_builder.getSelectionValidator().validate(node.getID());
                }
            }
        }
    }

    private void X_updateBuilderForValidation(ResourceSelectionPanelBuilder builder){


        // Registered as the validator's pass callback; it sets the id through X_validationPassed.
        builder.setOnValidationPassed(new Visitor<String>(){

            @Override
            public void visit(String resourceId) {
                X_validationPassed(resourceId);
            }
        });

        builder.setPostFailRunnable(new Visitor<String>(){

            @Override
            public void visit(String resourceId) {

                // On failure the id still goes into the label, through setResourceIDSilent with
                // the label's current rendering mode, and the label is enabled if it then has
                // text.
                m_label.setResourceIDSilent(m_label.getRenderingMode(), resourceId);
                if(m_label.getText() != null){
                    m_label.setEnabled(true);
                }
            }
        });
    }

    private void X_validationPassed(String resourceId){

        // Keeps the label's current rendering mode; the label is re-enabled here because
        // X_refreshComponents disables it while it has no text.
        m_label.setResourceID(m_label.getRenderingMode(), resourceId);
        if(m_label.getText() != null){
            m_label.setEnabled(true);
        }
    }

    private class ClearAction extends AbstractAction {

        public ClearAction() {
            super(GHMessages.ResourceSelectionPanel_clear);

            // Keeps the action enabled exactly when the label has text; X_refreshComponents also
            // sets the button's own state.
            m_label.addPropertyChangeListener("text", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    ClearAction.this.setEnabled(m_label.getText() != null);
                }
            });

            this.setEnabled(m_label.getText() != null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Clearing sets a null id on the label.
            m_label.setResourceID(null);
        }
    }

    @Override
    public void registerGuideAccessibles(RegistrationContext context) {
        context.register("label", new GuideAccessible(m_label));
        context.register("browse", new GuideAccessible(m_browseButton));
        context.register("clear", new GuideAccessible(m_clearButton));

        for(int i=0; i<this.extraButtons.size(); i++) {
            JButton extra = extraButtons.get(i);
            // An extra button uses its action's guide id, or "extra" plus its index: a second
            // extra button without one registers as extra1.
            String id = (String)extra.getAction().getValue(ACTION_PROPERTY_GUIDE_ID);

            if(id == null){
                id = "extra" + i;
            }

            context.register(id, new GuideAccessible(extra));
        }

    }
}
