/*
 * Acts as a single shared instance that picks the ClusterFactory for a cluster model by the
 * model's type id and delegates to it. The private constructor registers one type id; a model
 * whose type id has no entry yields null instead of a cluster.
 */
package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.cluster.ClusterModel;

import java.util.HashMap;
import java.util.Map;

public class ClusterFactoryRegistry implements ClusterFactory
{
    private static final ClusterFactoryRegistry m_instance = new ClusterFactoryRegistry();
    private final Map< String, ClusterFactory > m_factories = new HashMap< String, ClusterFactory >();
    
    private ClusterFactoryRegistry()
    {
        // This is the only factory registered here, so other cluster types get no runtime cluster.
        m_factories.put( "webmethods_is_cluster", new DefaultPhysicalTransportClusterFactory() );
    }

    @Override
    public Cluster createCluster( ClusterModel model, IApplicationModel appModel )
    {
        Cluster ret = null;
        
        ClusterFactory fact = m_factories.get( model.getType().getId() );
        if( fact != null )
        {
            ret = fact.createCluster( model, appModel );
        }
        
        return ret;
    }

    public static ClusterFactoryRegistry getInstance()
    {
        return m_instance;
    }   
}
