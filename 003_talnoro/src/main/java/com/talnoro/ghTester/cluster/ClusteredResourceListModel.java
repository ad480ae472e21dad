/*
 * Presents a cluster's resource ids as a Swing list model, keeping its own ordered list of ids in
 * step with the cluster model through listener callbacks. getSize and getElementAt read that list,
 * so the storage inherited from DefaultListModel is not used. Each change is applied as a diff of
 * the old and new id collections. Every update fires a change over the whole range so that views
 * repaint.
 */
package com.talnoro.ghTester.cluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;

public class ClusteredResourceListModel extends DefaultListModel  implements ClusterModelListener
{
    private final List< String > m_resourceIds = new ArrayList< String >();

    public ClusteredResourceListModel( ClusterModel model )
    {
        // Starting from an empty old set makes every current id count as new, so the list is
        // filled in the model's order.
        X_updateResourceIds( new HashSet< String >(), model.getClusteredResourceIds() );
        model.addClusterModelListener( this );
    }

    @Override
    public Object getElementAt( int index )
    {
        return m_resourceIds.get( index );
    }

    @Override
    public int getSize()
    {
        return m_resourceIds.size();
    }    

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.cluster.ClusterModelListener#clusterNameChanged(java.lang.String, java.lang.String)
     */
    @Override
    public void clusterNameChanged( String oldName, String newName )
    {
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.cluster.ClusterModelListener#clusterTypeChanged(com.talnoro.ghTester.cluster.ClusterType, com.talnoro.ghTester.cluster.ClusterType)
     */
    @Override
    public void clusterTypeChanged( ClusterType oldType, ClusterType newType )
    {
        // The ids do not change with the type, but the whole range is fired again so that views
        // repaint their rows.
        fireContentsChanged( this, 0, m_resourceIds.size() - 1 );
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.cluster.ClusterModelListener#clusteredResourcesChanged(java.util.Collection, java.util.Collection)
     */
    @Override
    public void clusteredResourcesChanged( Collection< String > oldResources, Collection< String > newResources )
    {
        X_updateResourceIds( oldResources, newResources );
    }

    private void X_updateResourceIds( Collection< String > oldResourceIds, Collection< String > newResourceIds )
    {
        // A collection that grew is treated as additions: ids in new but not in old are appended,
        // in the new collection's order because a LinkedHashSet keeps it. Otherwise, ids in old
        // but not in new are removed; for example, old {a, b, c} and new {a, c} removes b.
        if( oldResourceIds.size() < newResourceIds.size() )
        {
            Set< String > onlyNewIds = new LinkedHashSet<String>( newResourceIds );
            onlyNewIds.removeAll( oldResourceIds );
            m_resourceIds.addAll( onlyNewIds );
        }
        else
        {
            Set< String > removedIds = new HashSet<String>( oldResourceIds );
            removedIds.removeAll( newResourceIds );
            m_resourceIds.removeAll( removedIds );
        }
        fireContentsChanged( this, 0, m_resourceIds.size() - 1 );
    }
}
