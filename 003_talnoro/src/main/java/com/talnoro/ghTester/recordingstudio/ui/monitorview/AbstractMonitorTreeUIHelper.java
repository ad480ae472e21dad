/*
 * Drives the tree in which the user picks where a resource built from monitored events will go.
 * Each instance is set up with an operation id to show as the previous selection and a resource
 * type to treat as the leaf. getFilters builds two filters: one from the logical application-model
 * root's id, and one branch-removing filter from the leaf type plus grouping, operation and
 * process resources. isValidSelection accepts monitorable types, the leaf type's virtual folder
 * type, the leaf type itself, and grouping resources.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.TreeCompletableComponent;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class AbstractMonitorTreeUIHelper implements TreeCompletableComponent.TreeUIHelper {

    private final ComponentTreeModel m_unfilteredModel;
    private final ApplicationModelUIStateModel m_stateModel;
    private final String m_operationID;
    private final String m_leafType;

    /**
     * All four values are kept unchanged for the helper's lifetime and returned by the final
     * getters below.
     */
    public AbstractMonitorTreeUIHelper(ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel,
    		String operationID, String leafType) {
        m_unfilteredModel = unfilteredModel;
        m_stateModel = stateModel;
        m_operationID = operationID;
        m_leafType = leafType;
    }

    @Override
	public final ComponentTreeModel getUnfilteredModel() {
        return m_unfilteredModel;
    }

    @Override
	public final ApplicationModelUIStateModel getTreeStateModel() {
        return m_stateModel;
    }

    @Override
	public final String getPreviousSelection() {
        return m_operationID;
    }

    /**
     * Adds to the caller's collection instead of replacing it, so the collection passed in must be
     * mutable.
     */
    @Override
	public final void setLeafComponents(Collection<String> leafTypes) {
        leafTypes.add(m_leafType);
    }

    @Override
	public boolean isValidSelection(IComponentNode selectedNode) {
    	// Example with leaf type stub_resource: a stub_resource node passes the third test and a
    	// grouping_resource node passes the last. A node whose type matches none of the four tests
    	// is rejected.
    	String itemType = selectedNode.getType();

        // subscriber resources which are monitored
        if (OperationMonitorFactory.getInstance().getMonitorableTypes().contains(itemType)) {
            return true;
        }

        // those resources for the message type
        String vtype = ComponentTreeUtils.getVirtualFolderTypeForResourceType(m_leafType);
        // vtype is null when the leaf type has no virtual folder type, and then this test is
        // skipped.
        if (vtype != null && vtype.equals(itemType)) {
            return true;
        }

        // the correct resource type
        if (m_leafType.equals(itemType)) {
            return true;
        }

        // a folder
        if ("grouping_resource".equals(itemType)) { //$NON-NLS-1$
            return true;
        }

		return false;
    }

    @Override
	public List<FilterModel> getFilters() {
        List<FilterModel> ret = new ArrayList<FilterModel>();

        // The first filter is built from the id of the logical application-model root.
        ret.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));

        // A set, so the leaf type appears only once even if it equals one of the fixed types added
        // after it.
        Set<String> leafTypes = new HashSet<String>();
        leafTypes.add(m_leafType);
        leafTypes.add("grouping_resource");
        leafTypes.add("operation_resource");
        leafTypes.add("process_resource");
        ret.add(FilterModelFactory.createBranchRemovingFilter(leafTypes));

        return ret;
    }
}
