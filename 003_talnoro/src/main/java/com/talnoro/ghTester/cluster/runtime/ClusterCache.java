/*
 * Holds, in one process-wide instance, the cluster resources known from the application model and
 * the runtime Cluster objects built from them, both keyed by id. Add, remove and update keep the
 * resource map current. getCluster builds a runtime cluster on first request through
 * ClusterFactoryRegistry and caches it. Update and remove drop the built cluster, so the next
 * lookup rebuilds it from the latest resource. Where both maps are locked, m_clusters is always
 * taken before m_clusterResources.
 */
package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.cluster.ClusterEditableResource;

import java.util.HashMap;
import java.util.Map;

public class ClusterCache
{
    private static final ClusterCache m_instance = new ClusterCache();
    /**
     * Editable cluster resources by id; isCluster checks only this map.
     */
    private final Map< String, ClusterEditableResource > m_clusterResources = new HashMap<String, ClusterEditableResource>();
    /**
     * Runtime clusters built so far, by id; entries are created lazily by getCluster.
     */
    private final Map< String, Cluster > m_clusters = new HashMap< String, Cluster >();
    private final ClusterFactory m_clusterFactory = ClusterFactoryRegistry.getInstance();
    
    private ClusterCache()
    {
        super();
    }
    
    public static ClusterCache getInstance()
    {
        return m_instance;
    }
    
    public void addCluster( ClusterEditableResource cluster )
    {
        synchronized( m_clusterResources )
        {
            m_clusterResources.put( cluster.getID(), cluster );
        }
    }
    
    public void removeCluster( ClusterEditableResource cluster )
    {
        synchronized( m_clusters )
        {
            m_clusters.remove( cluster.getID() );
                    
            synchronized( m_clusterResources )
            {
                m_clusterResources.remove( cluster.getID() );
            }
        }
    }
    
    public void updateCluster( ClusterEditableResource cluster )
    {
        synchronized( m_clusters )
        {
            m_clusters.remove( cluster.getID() );
            // Dropping the built cluster while holding its lock means the next getCluster rebuilds
            // it from the updated resource.
            addCluster( cluster );
        }
    }
    
    
    /**
     * Determines if the supplied resource id represents a cluster.
      */
    public boolean isCluster( String physicalResourceId )
    {
        boolean ret;
        synchronized( m_clusterResources )
        {
            ret = m_clusterResources.containsKey( physicalResourceId );
        }
        return ret;
    }
    
    /**
     * 
     * @param clusterId
     * @param appModel
     * @return Cluster corresponding to clusterId, or null if clusterId does not map to 
     * a cluster that exists in the application model.
     */
    public Cluster getCluster( String clusterId, IApplicationModel appModel )
    {
        Cluster ret;
        synchronized( m_clusters )
        {
            ret = m_clusters.get( clusterId );
            // On a miss, the lookup falls back to the stored resource; an id with no stored
            // resource returns null and nothing is cached.
            if( ret == null )
            {
                ClusterEditableResource clusterRes;
                synchronized( m_clusterResources )
                {
                    clusterRes = m_clusterResources.get( clusterId );
                }
                if( clusterRes != null )
                {
                    // The built cluster is cached so that later lookups for this id reuse it until
                    // an update or remove drops it.
                    ret = m_clusterFactory.createCluster( clusterRes.getModel(), appModel );
                    m_clusters.put( clusterId, ret );
                }
            }
        }
        return ret;
    }
}
