package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.ghTester.cluster.runtime.Cluster;

/**
 * This interface can be used by event monitors to map logical transport implementations
 * of the application to physical transports at runtime.
 */
public interface TransportResolver {
    /**
     * Determines whether or not the requested transport has actually been bound.
     * @param id The id of the logical transport
     * @return <code>true</code> if, and only if, the transport has actually been bound to a physical
     * transport at runtime; otherwise <code>false</code>
     */
    boolean isBound(String id);

    /**
     * Paired with resolveToCluster; resolve may return a cluster too, since a cluster is also a
     * Transport.
     */
    boolean isCluster(String id);

    Cluster resolveToCluster(String id);

    /**
     * Resolves a logical transport implementation (i.e. the UUID of a transport definition)
     * to a physical transport. This requires that the logical transport implementation has
     * been bound to a concrete transport at runtime.
     *
     * The transport definition is only obtained from the configuration when {@code #isBound(Id)}
     * returns true.
     *
     * @param id Id to resolve.
     * @return The transport that was resolved for the specified Id, or {@code null} if the
     *         id could not be resolved. Technically a cluster is also an implementation of Transport
     */
    Transport resolve(String id);

    /**
     * Resolves an id of a physical transport.
     *
     * Note that this may return a Transport even when we cannot resolve a logical ID as this
     * may be the id of another Transport.
     */
    Transport resolvePhysicalTransportId(String id);
}
