/*
 * A process-wide singleton that builds a fixed id-to-ClusterType map once, then serves lookups by
 * id and a read-only view of all types.
 */
package com.talnoro.ghTester.cluster;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ClusterTypeRegistry {

	private final Collection<ClusterType> m_types;
	private final Map<String, ClusterType> m_idToType;
	
	private ClusterTypeRegistry() {
		m_idToType = X_createIdMappings();
		// A view over the map's values, so getAllTypes holds the same instances that getType
		// returns.
		m_types = Collections.unmodifiableCollection(m_idToType.values());
	}
	
	public static ClusterTypeRegistry getInstance() {
		return m_instance;
	}
	
	public Collection<ClusterType> getAllTypes() {
		return m_types;
	}
	
	public ClusterType getType(String clusterTypeId) {
		// Returns null for an id that is not in the map.
		return m_idToType.get(clusterTypeId);
	}
	
	private Map<String, ClusterType> X_createIdMappings() {
		Map<String, ClusterType> map = new HashMap<String, ClusterType>();
		ClusterType ct = ClusterType.create("webmethods_is_cluster", "webMethods IS Cluster", "wmis_transport");
		map.put(ct.getId(), ct);
		return map;
	}
	
	/**
	 * Created eagerly when the class is initialised.
	 */
	private static final ClusterTypeRegistry m_instance = new ClusterTypeRegistry();
}
