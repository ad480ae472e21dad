package com.talnoro.ghTester.behaviour;

/**
 * An object registry containing configured behaviours, ie instances of behaviour classes with configuration
 * applied.
 * 
 */
public interface ConfiguredBehaviourRegistry {

    /**
     * Adds an instance of {@link ConfiguredBehaviour} to the registry.
     * 
     * @param id
     *            The ID of the behaviour instance
     * @param behaviour
     *            The behaviour instance
     */
    public void put(String id, ConfiguredBehaviour behaviour);

    /**
     * Obtains (acquires) the registered {@link ConfiguredBehaviour}
     * 
     * @param id
     *            The ID of the behaviour instance
     * @return The {@link ConfiguredBehaviour} that has been registered for the ID or <code>null</code> if the
     *         behaviour for the ID can not be found.
     */
    ConfiguredBehaviour acquire(String id);
    
    /** Does the registry contain an element for the given id.
     * 
     * @param id the id to look for
     * @return <code>true</code> if the registry has an element for the id
     */
    boolean containsKey(String id);

}
