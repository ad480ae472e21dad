package com.talnoro.permission.api.impl;

import com.talnoro.permission.api.PermissionType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The permission types known to the program, by id.
 */
public final class PermissionTypeRegistry {

	private static final PermissionTypeRegistry INSTANCE = new PermissionTypeRegistry();

	private final Map<String, PermissionType> m_types = new LinkedHashMap<String, PermissionType>();

	private PermissionTypeRegistry() {
	}

	public static PermissionTypeRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers a type; a type registered earlier under the same id is replaced.
	 */
	public synchronized void register(PermissionType type) {
		m_types.put(type.getId(), type);
	}

	/**
	 * @return the type of the id, or null if none is registered
	 */
	public synchronized PermissionType get(String id) {
		return m_types.get(id);
	}

	public synchronized Set<String> getTypeIds() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(m_types.keySet()));
	}
}
