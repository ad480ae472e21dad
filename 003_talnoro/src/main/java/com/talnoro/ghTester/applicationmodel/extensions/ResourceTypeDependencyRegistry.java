package com.talnoro.ghTester.applicationmodel.extensions;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Registry of the dependencies of resource types on other resource types.
 *
 */
public enum ResourceTypeDependencyRegistry {
	INSTANCE;

	public static ResourceTypeDependencyRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Holds at most one entry, because registerDependency accepts only the first registration.
	 */
	private final Map<String, Set<String>> m_dependences = new HashMap<String, Set<String>>();
	
	/**
	 * Determines whether resources of this resource type have registered dependencies.
	 */
	public boolean hasDependencies(String resourceType) {
		return m_dependences.containsKey(resourceType);
	}
	
	/**
	 * Not supported, as dependency chains longer than 1 are not supported.
	 */
	public Comparator<String> getComparator() {
		throw new UnsupportedOperationException("Since we do not support dependency chains that are longer then 1, no client code should call this.");
	}
	
	/**
	 * Any call after the first is ignored, even for another type. The set is stored as passed, not
	 * copied.
	 */
	public void registerDependency(String type, Set<String> dependentTypes) {
		// Only the first registration is accepted
		if (m_dependences.isEmpty()) {			
			m_dependences.put(type, dependentTypes);
		}
	}
}
