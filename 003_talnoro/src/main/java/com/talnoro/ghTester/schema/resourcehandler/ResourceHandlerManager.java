/*
 * Singleton registry holding handler instances by ID, plus a map from each handler ID to the
 * resource types it serves. getHandlers inverts that map to collect every handler for one type. A
 * type can only be attached to an ID already registered through addInstance.
 */
package com.talnoro.ghTester.schema.resourcehandler;

import com.talnoro.management.Manager;
import com.talnoro.utils.GeneralUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ResourceHandlerManager implements Manager<ResourceHandler>{
	/**
	 * Keyed by handler ID, not by type, so one type may appear under several IDs.
	 */
	private final Map<String, Set<String>> m_types = new HashMap<String, Set<String>>();
	private final Map<String, ResourceHandler> m_handlers = new HashMap<String, ResourceHandler>();
	
	private static final ResourceHandlerManager s_instance = new ResourceHandlerManager();
	public static ResourceHandlerManager getInstance(){
		return s_instance;
	}
	
	private ResourceHandlerManager(){
	}
	
	/**
	 * Linear scan over all handler IDs; with {a:[x,y], b:[y]}, type y yields {a,b} and an unknown
	 * type yields an empty set.
	 */
	private Set<String> X_getHandlersIDForType(String resourceType){
		
		Set<String> ret = new HashSet<String>();
		
		for (Map.Entry<String, Set<String>> entry : m_types.entrySet()) {
			if (entry.getValue().contains(resourceType)){
				ret.add(entry.getKey());
			}
		}
		
		return ret;
	}

	/**
	 * Union of the types across all handlers, with duplicates collapsed, handed out through
	 * GeneralUtils.unmodifiable.
	 */
	public Set<String> getTypes() {
		Set<String> ret = new HashSet<String>();
		for (Set<String> entry : m_types.values()) {
			ret.addAll(entry);
		}
		return GeneralUtils.unmodifiable(ret);
	}
	
	public void addResourceType(String resourceType, String handlerID){
		if(this.m_handlers.containsKey(handlerID)) {
			if(!this.m_types.containsKey(handlerID)) {
				this.m_types.put(handlerID, new HashSet<String>());
			}
			this.m_types.get(handlerID).add(resourceType);
		} else {
			throw new IllegalArgumentException("No handler with the specified ID has been regsitered");
		}
	}

	@Override
	public ResourceHandler addInstance(String key, ResourceHandler instance) {
		// Replacing an existing key returns the previous handler, and any types already attached
		// to that ID stay attached.
		return m_handlers.put(key, instance);
	}

	@Override
	public ResourceHandler getInstance(String key) throws Exception {
		return this.m_handlers.get(key);
	}

	public Collection<ResourceHandler> getInstances() throws Exception {
		return m_handlers.values();
	}

	@Override
	public ResourceHandler removeInstance(String key) throws Exception {
		// Only the instance is removed; the ID's type set in m_types remains.
		return this.m_handlers.remove(key);
	}
	
	/**
	 * Returns an empty set when no handler serves the type; a lookup that throws is printed and
	 * skipped.
	 */
	public Set<ResourceHandler> getHandlers(String resourceType){
		Set<ResourceHandler> ret = new HashSet<ResourceHandler>();
		
		for (String handlerID : X_getHandlersIDForType(resourceType)) {
			try {
				ret.add(getInstance(handlerID));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
}
