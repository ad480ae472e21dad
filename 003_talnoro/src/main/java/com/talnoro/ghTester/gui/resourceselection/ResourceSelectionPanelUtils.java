/*
 * Fills a ResourceSelectionPanelBuilder with derived defaults: a type-based selection strategy, a
 * chain of tree filters, an icon and a dialog option. The strategy helper also fills a set of leaf
 * types as a side effect, and the branch-removing filter uses that set, so the strategy has to be
 * worked out before the filters. updateBuilder keeps any strategy or filter list the caller
 * already set, while updateBuilderForceFilters recomputes both.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ValidSelectionStrategy;
import com.talnoro.ghTester.component.ui.ValidSelectionStrategyFactory;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * {@link ResourceSelectionPanelBuilder} util class for setting up values
 */
final class ResourceSelectionPanelUtils {

    private ResourceSelectionPanelUtils(){}

    public static void updateBuilder(ResourceSelectionPanelBuilder builder) {
        /***
         * Set default properties if not set by the consumer...
         ***/
        Set<String> leafTypes = new HashSet<String>();

        // leafTypes is filled as a side effect of building the strategy.
        if (builder.getSelectionStrategy() == null) {
            builder.setSelectionStrategy(X_getSelectionStrat(builder, leafTypes));
        }

        if (builder.getFilters() == null) {
            // When the caller supplied a strategy, leafTypes is still empty, so the helper runs
            // only to fill it and its returned strategy is dropped.
            if (leafTypes.isEmpty()) {
                X_getSelectionStrat(builder, leafTypes);
            }
            builder.setFilters(X_getFilters(builder, leafTypes));
        }

        // Icon and option are recomputed on every call, overwriting earlier values.
        builder.setIcon(X_getIcon(builder.getSelectableTypes()));
        builder.setOption(X_getOption(builder));
    }

    public static void updateBuilderForceFilters(ResourceSelectionPanelBuilder builder) {
        // Replaces any existing strategy and filters; the browse action calls this after changing
        // the selectable types.
        Set<String> leafTypes = new HashSet<String>();

        builder.setSelectionStrategy(X_getSelectionStrat(builder, leafTypes));
        builder.setFilters(X_getFilters(builder, leafTypes));
    }

    private static int X_getOption(ResourceSelectionPanelBuilder builder) {
        if (!builder.isOverrideOptions()) {
            // Without the override flag, the option comes from EditorUtils for the project,
            // referenced id and types; with it, OK_CANCEL_OPTION is always used.
            return EditorUtils.getDefaultResourceSelectionOption(builder.getProject(), builder.getReferencedId(), builder.getSelectableTypes());
        } else {
            return JOptionPane.OK_CANCEL_OPTION;
        }
    }

    private static String X_getIcon(Set<String> selectableTypes) {
        // An icon is chosen only when exactly one type is selectable; zero types, several types or
        // a null set give null.
        return (selectableTypes != null && selectableTypes.size() == 1) ? EditableResourceManagerUtils.getDefaultIconURL(selectableTypes.iterator().next()) : null;
    }

    private static ValidSelectionStrategy X_getSelectionStrat(ResourceSelectionPanelBuilder builder, Set<String> leafTypes) {

        ValidSelectionStrategy selectionStrat;

        // For infrastructure components each selectable type is mapped to a logical type. Logical
        // types are kept, others are replaced by their logical binding type, and types with no
        // binding are dropped. For example, {logical A, physical B bound to L, unbound C} becomes
        // {A, L}.
        if (builder.isInfrastructureComponent()) {
            Set<String> inf = new HashSet<String>();

            // A null selectable type set fails here with NullPointerException, as does addAll in
            // the other branch.
            for (String type : builder.getSelectableTypes()) {
                if (DomainModelManager.getInstance().isLogicalType(type)) {
                    inf.add(type);
                } else {
                    String logicalType = DomainModelManager.getInstance().getLogicalBindingType(type);
                    if (logicalType != null) {
                        inf.add(logicalType);
                    }
                }
            }

            selectionStrat = ValidSelectionStrategyFactory.createTypeValidSelectionStrategy(inf);
            // The same types become leafTypes for the branch-removing filter.
            leafTypes.addAll(inf);
        } else {
            selectionStrat = ValidSelectionStrategyFactory.createTypeValidSelectionStrategy(builder.getSelectableTypes());
            leafTypes.addAll(builder.getSelectableTypes());
        }

        return selectionStrat;
    }

    private static List<FilterModel> X_getFilters(ResourceSelectionPanelBuilder builder, Set<String> leafTypes) {

        // don't show base root
        List<FilterModel> filters = new ArrayList<FilterModel>();

        // Filter order: root, hidden ids, caller-supplied filters, the logical-binding filter for
        // infrastructure, then branch removal by leaf type.
        X_addRootFilter(builder, filters);
        X_addHiddenNodesFilter(filters, builder.getHiddenNodes());
        X_addAdditionalFilters(filters, builder.getAdditionalFilters());
        X_addLogicalBindingsFilter(builder, filters, builder.isInfrastructureComponent());
        X_addBranchRemovingFilter(filters, leafTypes);

        return filters;
    }

    private static void X_addRootFilter(ResourceSelectionPanelBuilder builder, List<FilterModel> filters) {
        String rootID;

        // A physical root selects the physical tree; otherwise the logical one is used.
        if (builder.isPhysicalRoot()) {
            rootID = ApplicationModelRoot.PHYSICAL.getRootID();
        } else {
            rootID = ApplicationModelRoot.LOGICAL.getRootID();
        }

        filters.add(FilterModelFactory.createRootFilter(rootID));
    }

    private static void X_addHiddenNodesFilter(List<FilterModel> filters, List<String> hiddenNodes) {
        if (hiddenNodes != null) {
            filters.add(FilterModelFactory.createIDFilter(false, hiddenNodes));
        }
    }

    private static void X_addAdditionalFilters(List<FilterModel> filters, ResourceSelectionAdditionalFilters additionalFilters) {
        if (additionalFilters != null) {
            List<FilterModel> filterModels = additionalFilters.getFilterModels();

            // A filters object whose list is null adds nothing.
            if (filterModels != null) {
                filters.addAll(filterModels);
            }
        }
    }

    private static void X_addLogicalBindingsFilter(ResourceSelectionPanelBuilder builder, List<FilterModel> filters, boolean isInfrastructure) {
        if (isInfrastructure) {
            // This filter uses the original selectable types, not the mapped logical ones.
            filters.add(FilterModelFactory.createLogicalItemsBoundToPhysicalTypesFilter(builder.getProject(), true, builder.getSelectableTypes()));
        }
    }

    private static void X_addBranchRemovingFilter(List<FilterModel> filters, Set<String> leafTypes) {
        // Added even when leafTypes is empty.
        filters.add(FilterModelFactory.createBranchRemovingFilter(leafTypes));
    }
}
