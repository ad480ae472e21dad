/*
 * An immutable description of a cluster type: an id, a display name, and the sets of supported
 * member and effective resource types. The only factory, create, puts one resource type into a
 * single singleton set and uses it for both sets, so both getters return that same unmodifiable
 * set.
 */
package com.talnoro.ghTester.cluster;

import java.util.Collections;
import java.util.Set;

public class ClusterType {
	

	private final String m_id;
	private final String m_name;
	private final Set<String> m_effectiveTypes;
	private final Set<String> m_supportedMemberTypes;
	
	private ClusterType(String id, String name, Set<String> memberTypes, Set<String> effectiveTypes) {
		m_id = id;
		m_name = name;
		m_supportedMemberTypes = memberTypes;
		m_effectiveTypes = effectiveTypes;
	}
	
	public static ClusterType create(String id, String name, String resourceType) {
		Set<String> types = Collections.singleton(resourceType);
		return new ClusterType(id, name, types, types);
	}
	
	public String getId() {
		return m_id;
	}
	
	public String getName() {
		return m_name;
	}
	
	public Set<String> getSupportedMemberTypes() {
		return m_supportedMemberTypes;
	}

	public Set<String> getEffectiveTypes() {
		return m_effectiveTypes;
	}
}
