package com.talnoro.ghTester.cluster.runtime;

/**
 * Runtime form of a cluster, obtained from ClusterCache, that supplies implementations of
 * requested interfaces.
 */
public interface Cluster
{
    /**
     * Asks the cluster for an implementation of the given interface.
     * @param clazz the interface.
     * @return the service.
     */
    <T> T getInterface( Class<T> clazz );
        
    
    /**
     * Asks the cluster for an implementation of the given interface.
     * @param clazz the interface.
     * @param memberResolver resolves the members of the cluster.
     * @return the service.
     */
    <T> T getInterface( Class<T> clazz, MemberResolver memberResolver );
}
