/*
 * Static helpers for code that uses resources which may be clusters. castClusterResource resolves
 * an id through ClusterCache when the id is a known cluster, or directly from the application
 * model otherwise, and returns the requested interface. getClusters scans the application model's
 * cluster items and keeps those whose cluster type can stand in for at least one of the given
 * types.
 */
package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.cluster.ClusterEditableResource;
import com.talnoro.ghTester.cluster.ClusterType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClusterUtils
{
    private static Logger s_logger = Logger.getLogger ( ClusterUtils.class.getName() );
    
    /**
     * Provides a client interface to a resource. The passed resource id
     * may or may not represent a cluster.
     * @param clazz
     * @param appModel
     * @param resourceId
     * @return clazz cast from resource represented by resourceId.
     */
    public static < T > T castClusterResource( Class< T > clazz, IApplicationModel appModel, String resourceId )
    {
        try
        {            
            T ret;
            ClusterCache cc = ClusterCache.getInstance();
            // A cluster id resolves through its runtime cluster, which supplies an implementation
            // of clazz. Any other id is cast directly, and Class.cast passes a null resource
            // through as null.
            if( cc.isCluster( resourceId ) )
            {
                s_logger.log( Level.FINE, resourceId + " is a cluster" );
                Cluster c = cc.getCluster( resourceId, appModel );
                ret = c.getInterface( clazz );
            }
            else
            {
                ret = clazz.cast( appModel.getEditableResource( resourceId ));
            }
            return ret;
        }
        catch( ClassCastException cce )
        {
            s_logger.log( Level.WARNING, cce.getMessage(), cce );
            throw cce;
        }
    }    
 
    /**
     * 
     * @param appModel
     * @param types
     * @return All clusters found in appModel that *can* represent a resource of one of types.
     */
    public static List< IApplicationItem > getClusters( IApplicationModel appModel, Set< String > types )
    {
        List< IApplicationItem > clusters = new ArrayList< IApplicationItem >();
        
        Collection< IApplicationItem > allClusters = appModel.getItemsOfType( "ghtester_cluster" );
        
        for( IApplicationItem item : allClusters )
        {
            ClusterEditableResource cluster = ( ClusterEditableResource ) appModel.getEditableResource( item.getID() );
            // Items whose resource cannot be loaded, or whose cluster has no type, are skipped.
            if( cluster != null )
            {
                final ClusterType ct = cluster.getModel().getType();
                if( ct != null )
                {
                    // The effective types are copied before retainAll so that the cluster type's
                    // own collection is not changed. For example, effective {A, B} and requested
                    // {B, C} leave {B}, so the item is kept.
                    Set< String > effectiveTypes = new HashSet< String >( ct.getEffectiveTypes() );
                    effectiveTypes.retainAll( types );
                    if( !effectiveTypes.isEmpty() )
                    {
                        clusters.add( item );
                    }
                }
            }
        }
        
        return clusters;
    }
}
