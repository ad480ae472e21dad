/*
 * Builds the component tree filter for a resource selection option. The all-resources option gets
 * an IDFilterModel with the flag false and an empty id list, so no reference lookup is done. Every
 * other option value gets a filter with the flag true over ids gathered from the operation's
 * references.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.IDFilterModel;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.gui.resourceviewer.probetree.OperationDependencyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class RSOFactory {
    private static List<String> EMPTY_ID_LIST = new ArrayList<>();

    public static FilterModel createComponentTreeFilter(int RSOType, ComponentTreeModel parent, IApplicationModel appModel, String opreationChildId, EditableResourcePropertyCache cache) {
        if (RSOType == ResourceSelectionConstants.ALL_RESOURCES_RSO) {
            return new IDFilterModel(parent, false, EMPTY_ID_LIST);
        }
        return new IDFilterModel(parent, true, X_getIncludedIdsForIDFilter(RSOType, appModel, opreationChildId, cache));
    }

    private static Collection<String> X_getIncludedIdsForIDFilter(int RSOType, IApplicationModel appModel, String operationChildId, EditableResourcePropertyCache cache) {
        // A set, so an id reached through more than one reference appears only once.
        Collection<String> includedIDs = new HashSet<>();
        // Only the inherited option collects all references; DIRECTLY_REFERENCED and any unknown
        // value take direct references only.
        if (RSOType == ResourceSelectionConstants.DIRECTLY_REFERENCED_AND_INHERITED_RSO) {
        	includedIDs.addAll(OperationDependencyUtils.getAllOperationReferences(appModel, operationChildId, cache, true));
        } else {
        	includedIDs.addAll(OperationDependencyUtils.getDirectOperationReferences(appModel, operationChildId, cache, true));
        }
        
        // Service component and operation items are dropped from the set. The logical root is
        // added before ancestors are computed, and every ancestor of the remaining ids is then
        // added, so the filtered tree keeps the parent nodes that lead to each included item.
        ApplicationModelUtils.removesIdOfType(appModel, includedIDs, Arrays.asList("service_component_resource", "operation_resource"));
        includedIDs.add(ApplicationModelRoot.LOGICAL.getRootID());
        Collection<String> parentIDs = ApplicationModelUtils.getAncestorIdsSet(appModel, includedIDs);
        includedIDs.addAll(parentIDs); 
        return includedIDs;
    }

}
