/*
 * Collects the settings for a ResourceSelectionPanel and for the ResourceSelector it opens.
 * Selector-related setters forward to a ResourceSelector.Builder, and the package-private getters
 * read that builder's fields back; panel-only flags are kept here. build() passes this object to
 * the panel constructor, which writes the default strategy, filters, icon and option into it and
 * registers validation callbacks, so settings must be made before build(). One SelectionValidator
 * is created lazily and shared by every validation setter and by every panel built from this
 * builder.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.component.ui.ValidSelectionStrategy;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.google.common.base.Predicate;

import java.awt.Component;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreeCellRenderer;

/**
 * Util for facilitating building the selection panel, managing dependencies between properties.
 *
 * It will also build the {@link ResourceSelector} for when a ResourceSelector is needed.
 *
 * See {@link ResourceSelectionPanel} for more information.
 *
 * @see ResourceSelector
 * @see ResourceSelectionPanel
 * @see ResourceLabel
 */
public class ResourceSelectionPanelBuilder {

    private boolean m_flagErrorWhenEmpty;

    private boolean m_overrideOptions;
    private boolean m_infrastructureComponent;
    private List<String> m_hiddenNodes;
    private ResourceSelectionAdditionalFilters m_additionalFilters;
    private SelectionValidator m_selectionValidator;

    private final ResourceSelector.Builder m_selectorBuilder;
    private boolean m_hideClearButton;

    public ResourceSelectionPanelBuilder(Component parent, Project project) {
        // Uses a new selector builder made from the same parent and project.
        this(parent, project, new ResourceSelector.Builder(parent, project, null));
    }

    public ResourceSelectionPanelBuilder(Component parent, Project project, ResourceSelector.Builder resourceSelectorBuilder) {
        // Both arguments are checked even when a selector builder is supplied; the project used
        // later comes from that selector builder, not from this argument.
        if (parent == null || project == null) {
            throw new IllegalArgumentException(GHMessages.ResourceSelectionPanelBuilder_parentAndProject);
        }

        m_selectorBuilder = resourceSelectorBuilder;
    }

    public ResourceSelectionPanel build() {
        // Each call makes a new panel over this same builder, and the panel's constructor changes
        // the builder, so a second panel sees the defaults the first one filled in.
        return new ResourceSelectionPanel(this);
    }

    /**
     * // XXX: do we really want this?
     */
    boolean canBuildResourceSelector() {
        // The panel's browse action checks this first and does nothing when it is false.
        return m_selectorBuilder.canBuild();
    }

    /**
     * // XXX: do we really want this?
     */
    ResourceSelector buildResourceSelector() {
        return m_selectorBuilder.build();
    }

    public void setInfrastructureComponent(boolean isInfrastructureComponent) {
        m_infrastructureComponent = isInfrastructureComponent;
    }

    boolean isInfrastructureComponent() {
        return m_infrastructureComponent;
    }

    public void setFlagErrorWhenEmpty(boolean isFlagErrorWhenEmpty) {
        m_flagErrorWhenEmpty = isFlagErrorWhenEmpty;
    }

    boolean isFlagErrorWhenEmpty() {
        return m_flagErrorWhenEmpty;
    }

    List<String> getHiddenNodes() {
        return m_hiddenNodes;
    }

    public void setHiddenNodes(List<String> hiddenNodes) {
        m_hiddenNodes = hiddenNodes;
    }

    ResourceSelectionAdditionalFilters getAdditionalFilters() {
        return m_additionalFilters;
    }

    public void setAdditionalFilters(ResourceSelectionAdditionalFilters additionalFilters) {
        m_additionalFilters = additionalFilters;
    }

    boolean isOverrideOptions() {
        return m_overrideOptions;
    }

    public void setOverrideOptions(boolean isOverrideOptions) {
        m_overrideOptions = isOverrideOptions;
    }

    public void setShowOptions(boolean isShowOptions) {
        m_selectorBuilder.showOptions(isShowOptions);
    }

    Project getProject() {
        // Project is read from the selector builder's field.
        return m_selectorBuilder.m_project;
    }

    public void setPhysicalRoot(boolean isPhyscialRoot) {
        m_selectorBuilder.physicalRoot( isPhyscialRoot );
    }

    boolean isPhysicalRoot(){
        // Physical-root state lives in the selector builder; it decides the root filter and the
        // panel's fallback rendering strategy.
        return m_selectorBuilder.m_physical;
    }

    public void setUnfilteredModel(ComponentTreeModel unfilteredModel) {
        m_selectorBuilder.unfilteredModel(unfilteredModel);
    }

    public void setStateModel(ApplicationModelUIStateModel stateModel) {
        m_selectorBuilder.stateModel(stateModel);
    }

    Set<String> getSelectableTypes() {
        // ResourceSelectionPanelUtils reads this to derive the selection strategy, leaf types,
        // icon and option.
        return m_selectorBuilder.m_selectableTypes;
    }

    public void setSelectableTypes(Set<String> selectableTypes) {
        m_selectorBuilder.selectableTypes(selectableTypes);
    }

    String getReferencedId() {
        return m_selectorBuilder.m_reference;
    }

    public void setReferencedId(String referencedId) {
        m_selectorBuilder.reference(referencedId);
    }

    public void setBanner(BannerPanel.BannerBuilder bannerBuilder) {
        m_selectorBuilder.banner(bannerBuilder);
    }

    public void setSelection(String id) {
        // Preselects this id when the selector is next built; the panel sets it from the label
        // before each browse.
        m_selectorBuilder.selection(id);
    }

    public void setIcon(String path) {
        m_selectorBuilder.icon(path);
    }

    List<FilterModel> getFilters() {
        return m_selectorBuilder.m_filters;
    }

    public void setFilters(List<FilterModel> filters) {
        m_selectorBuilder.filters(filters);
    }

    /**
     * @deprecated
     * @param renderer a renderer
     */
    @Deprecated
    public void setRenderer(TreeCellRenderer renderer) {
        // Goes through the selector builder's overloaded renderer method; only the strategy
        // overload is read back by getRendereringStrategy.
        m_selectorBuilder.renderer(renderer);
    }

    public void setRendereringStratgey(ResourceLabel.RenderingStrategy strategy) {
        // The strategy set here is read back by getRendereringStrategy and takes priority when the
        // panel picks its label rendering.
        m_selectorBuilder.renderer(strategy);
    }

    ResourceLabel.RenderingStrategy getRendereringStrategy() {
        return m_selectorBuilder.m_rendering;
    }

    ValidSelectionStrategy getSelectionStrategy() {
        return m_selectorBuilder.m_selStrat;
    }

    public void setSelectionStrategy(ValidSelectionStrategy strategy) {
        m_selectorBuilder.selectionStrategy(strategy);
    }

    public void setOption(int option) {
        m_selectorBuilder.option(option);
    }

    public void setValidator(Predicate<String> validator) {
        // All validation setters reach the same lazily created validator, so they can be called in
        // any order.
        X_getSelectionValidator().setValidator(validator);
    }

    public void setOnValidationFailed(ValidationFailed validationFailed) {
        X_getSelectionValidator().setOnFailure(validationFailed);
    }

    public void setOnValidationPassed(Visitor<String> validationPassed) {
        X_getSelectionValidator().setOnPassed(validationPassed);
    }

    SelectionValidator getSelectionValidator() {
        return X_getSelectionValidator();
    }

    //TODO: make this more private - the UI needs to do different logic based on if validation failed or not
    void setPostFailRunnable(Visitor<String> postFailLogic) {
        // Package-private: the panel uses it to copy a failed id into its label.
        X_getSelectionValidator().getOnFailure().addFailListener(postFailLogic);
    }

    private SelectionValidator X_getSelectionValidator() {
        // Created on first use and then reused for the builder's lifetime.
        if(m_selectionValidator == null) {
            m_selectionValidator = new SelectionValidator();
        }

        return m_selectionValidator;
    }

    public void setClearButtonVisible(boolean visible) {
        // Stored inverted, so the clear button is shown unless this is called with false.
        m_hideClearButton = !visible;
    }

    public boolean isHideClearButton() {
       return m_hideClearButton;
    }
}
