/*
 * Builds the multi-select resource selector dialog used to pick physical members for a cluster.
 * The cluster's type supplies the selectable member types. Three filters limit the tree to the
 * physical root, to the project's network and to branches that hold supported types.
 */
package com.talnoro.ghTester.cluster;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.project.core.Project;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class ClusteredResourceSelectorFactory
{
    private final ClusterModel m_clusterModel;
    private final Project     m_project;
    private final ComponentTreeModel m_componentTreeModel;

    /**
     * The constructor is package-private, so instances are made only within the cluster package.
     */
    ClusteredResourceSelectorFactory( ClusterModel clusterModel, Project project, ComponentTreeModel componentTreeModel )
    {
        m_clusterModel = clusterModel;
        m_project = project;
        m_componentTreeModel = componentTreeModel;
    }

    public ResourceSelector createDialog( Window window )
    {
        ResourceSelector.Builder b = new ResourceSelector.Builder( window, m_project, m_componentTreeModel );
        // getType() must be non-null here; the controller panel only enables Add when a type is
        // set.
        b.selectableTypes( m_clusterModel.getType().getSupportedMemberTypes() );
        b.selectionSingle( false );
        List< FilterModel > filters = new ArrayList<FilterModel>();
        // The root filter keeps only items under the physical application model root; all three
        // filters are handed to the builder as one list.
        filters.add( FilterModelFactory.createRootFilter( ApplicationModelRoot.PHYSICAL.getRootID() ) );
        filters.add( FilterModelFactory.createNetworkFilter( m_project ) );
        filters.add( FilterModelFactory.createBranchRemovingFilter( m_clusterModel.getType().getSupportedMemberTypes() ) );
        b.filters( filters );
        return b.build();
    }
}
