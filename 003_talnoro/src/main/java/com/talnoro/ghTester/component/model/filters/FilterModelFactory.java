/*
 * Static shortcuts that each return a new filter of one kind from plain arguments.
 * RootFilterModel, PatternFilterModel, IDFilterModel, ParentChildFilterModel,
 * LogicalItemsBoundToPhysicalTypesFilterModel and BranchRemovingFilterModel are created with a
 * null wrapped model. setModel must be called on them before their root or children are requested.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.network.ui.NetworkComponentTreeModel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.ui.SearchFilterModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterModelFactory {

    /**
     * The result is a NetworkComponentTreeModel built from the project and returned as a
     * FilterModel.
     */
    public static FilterModel createNetworkFilter(final Project project) {
        return new NetworkComponentTreeModel(project);
    }

    /**
     * The node with this ID becomes the root of the view, if the search in RootFilterModel finds
     * it.
     */
    public static FilterModel createRootFilter(final String rootID) {
        return new RootFilterModel(rootID);
    }

    public static FilterModel createTypeFilter(final boolean include, final List<String> types, final List<String> leafTypes) {
        return new TypeFilterModel(include, types, leafTypes);
    }

    /**
     * Comma-separated wildcard lists, parsed by PatternFilterModel. A null argument leaves that
     * level unmatched by pattern.
     */
    public static FilterModel createPatternFilter(final boolean include, final String patternComposite, final String leafPatternComposite) {
        return new PatternFilterModel(include, patternComposite, leafPatternComposite);
    }

    /**
     * A null ID list makes the filter defer to a wrapped FilterModel, or accept every child.
     */
    public static FilterModel createIDFilter(final boolean include, final List<String> nodeIDs) {
        return new IDFilterModel(include, nodeIDs);
    }

    public static FilterModel createSearchFilter(final IApplicationModel model, final List<String> nodeIDs) {
        return new SearchFilterModel(model, nodeIDs);
    }

    
    public static FilterModel createLogicalItemsBoundToPhysicalTypesFilter(final Project project,final boolean include,
    		final Set<String> physicalInfrastructureTypes) {
    	return new LogicalItemsBoundToPhysicalTypesFilterModel(project, include, physicalInfrastructureTypes);
    }

    /**
     * Feature set fixed at creation.
     */
    public static FilterModel createTransportFilter(final Project project, final boolean include, Set<TransportTemplate.Feature> includedFeatures) {
        return new TransportFilterModel(project, include, includedFeatures);
    }

    /**
     * Same filter kind, but it takes a SupportedTransportFeatures object instead of a fixed set.
     */
    public static FilterModel createTransportFilterWithChangeableFeatures(final Project project, final boolean include, TransportFilterModel.SupportedTransportFeatures transportFeatures) {
        return new TransportFilterModel(project, include, transportFeatures);
    }

    /**
     * The map must be non-null; ParentChildFilterModel reads it without a check.
     */
    public static FilterModel createParentChildFilter(final Map<String, List<String>> childTypesMap) {
        return new ParentChildFilterModel(childTypesMap);
    }
    /**
     * A null leaf set hides every child.
     */
    public static FilterModel createBranchRemovingFilter(final Set<String> leafTypes) {
        return new BranchRemovingFilterModel(leafTypes);
    }

}
