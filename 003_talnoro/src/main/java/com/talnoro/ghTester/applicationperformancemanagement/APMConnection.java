package com.talnoro.ghTester.applicationperformancemanagement;

import java.util.UUID;

/**
 * Represents a connection to a particular application performance management integration.
 * A particular implementation of this interface should capture all of the information
 * required to exchange information with a given APM tool, such as a particular dynaTrace
 * server.
 */
public interface APMConnection extends Cloneable
{
    /**
     * @return      The associated provider for creating, serialising and manipulating instances of this connection.
     */
    APMConnectionProvider getProvider();

    /**
     * @return      A generated UUID. This UUID should be unique between all connections
     *              attached to an application model, since different parts of the system
     *              may add and remove connections to the model without needing search for
     *              a connection by value.
     */
    UUID getUUID();

    /**
     * @return      A cloned instance of this APM connection class.
     * @throws CloneNotSupportedException
     *              If the clone process fails for some reason.
     */
    APMConnection clone() throws CloneNotSupportedException;
}
