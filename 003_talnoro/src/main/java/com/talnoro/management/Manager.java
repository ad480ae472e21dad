package com.talnoro.management;

import java.util.Collection;

/**
 * A keyed registry of design-time instances (transports, connection pools, handlers, ...).
 *
 * @param <T> the type of instance managed
 */
public interface Manager<T> {

    /**
     * Registers an instance under a key.
     *
     * @return the instance registered
     */
    T addInstance(String key, T instance);

    /**
     * @return the instance for the key, or null if there is none
     */
    T getInstance(String key) throws Exception;

    /**
     * @return every instance registered
     */
    Collection<T> getInstances() throws Exception;

    /**
     * Removes the instance for the key.
     *
     * @return the instance removed, or null if there was none
     */
    T removeInstance(String key) throws Exception;
}
