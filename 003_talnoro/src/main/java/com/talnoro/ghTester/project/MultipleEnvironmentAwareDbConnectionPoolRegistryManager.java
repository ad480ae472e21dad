package com.talnoro.ghTester.project;

import com.talnoro.ghTester.gui.DatabaseConnectionPoolResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.DefaultDbConnectionPoolRegistryManager;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Keeps, next to the default registry, one lazily built registry per other environment. Each holds
 * only the pools whose parameters contain tags, so lookups for that environment fall back to the
 * default registry for everything else.
 */
public class MultipleEnvironmentAwareDbConnectionPoolRegistryManager extends DefaultDbConnectionPoolRegistryManager {
	/**
	 * A quick default look up map containing each environment against the
	 * pool registry that has environment tag based pools resolved for that environment
	 */
	private final Map<String, DefaultDbConnectionPoolRegistryManager> m_environmentRegistries = new HashMap<String, DefaultDbConnectionPoolRegistryManager>();
	
	
	public MultipleEnvironmentAwareDbConnectionPoolRegistryManager(Project tp) {
		super(tp);
	}
	
	@Override
	public DbConnectionPool addInstance(String instanceID, DbConnectionPool instance) {
		
		if(instance != null) {
			// loop through all the environment registries and ensure the instance is
			// created in each one as an environment tag.
			for (DefaultDbConnectionPoolRegistryManager registry : m_environmentRegistries.values()) {
				// Failures are swallowed per registry, so one bad environment registry does not
				// stop the others or the base add below.
				try {
					// Only tagged pools are mirrored, because an untagged pool resolves to the
					// same instance in every environment. The id is registered with no instance in
					// each environment registry that already exists.
					if(instance.getParameters().containsTags()){
						registry.addInstance(instanceID, null);
					}
				} 
				catch (Exception e) {
					// this shouldn't happen at all, but if it does;TODO log it
				}
			}
		}
		
		// The default registry is always updated last, whatever happened in the environment
		// registries.
		return super.addInstance(instanceID, instance);
	}
	
	@Override
	public DbConnectionPool removeInstance(String instanceID) {
		// remove the instance from all the environment registries.
		for (DefaultDbConnectionPoolRegistryManager registry : m_environmentRegistries.values()) {
			try {
				// Removal reaches every environment registry built so far, including ids that were
				// never mirrored there.
				DbConnectionPool pool = registry.removeInstance(instanceID);
				if (pool != null) {
					pool.close();
				}
			} catch (Exception e) {
				// this shouldn't happen, but if it does;TODO log it
			}
			
		}
		
		return super.removeInstance(instanceID);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.talnoro.ghTester.project.registries.DefaultDbConnectionPoolRegistryManager#updateEnvironmentTagBasedDbConnectionPools()
	 * Also updates the pools held by each environment registry.
	 */
	@Override
	public void updateEnvironmentTagBasedDbConnectionPools() {
		// The default registry is updated before the environment registries.
		super.updateEnvironmentTagBasedDbConnectionPools();
		
		//now, also update the pools inside each environment registry
		for (DefaultDbConnectionPoolRegistryManager registry : m_environmentRegistries.values()) {
			registry.updateEnvironmentTagBasedDbConnectionPools();
		}
	}

	/**
	 * For another environment, the environment registry wins only when it holds this id; otherwise
	 * the default pool is returned.
	 */
	public DbConnectionPool getInstance(String instanceID, String environmentID) throws Exception {
		if(!X_isDefaultEnvironment(environmentID)) {
			DefaultDbConnectionPoolRegistryManager registry = X_getOverridingRegistry(environmentID);
			if(registry != null &&  registry.containsInstance(instanceID)) {
				return registry.getInstance(instanceID);	
			}
		}
		
		return super.getInstance(instanceID);
	}

	public Collection<DbConnectionPool> getInstances( String environmentID) throws Exception {
		if(!X_isDefaultEnvironment(environmentID)) {
			DefaultDbConnectionPoolRegistryManager overRegistry = X_getOverridingRegistry(environmentID);
			Map<String, DbConnectionPool> pools = new HashMap<>(); 
			pools.putAll(super.getPools());
			// Environment pools are put after the defaults, so they replace same-id entries. For
			// example, default {A, B} and environment {B'} give {A, B'}.
			for (String id : overRegistry.getPools().keySet()) {
				pools.put(id, overRegistry.getInstance(id));
			}
			
			return Collections.unmodifiableCollection(pools.values());
		}
		else {
			return super.getInstances();
		}
	}
	
	/**
	 * Returns the registry for the supplied environment id that indicates
	 * that pools have been overridden for this environment.
	 * 
	 * The heavy work of this method is done once per environment. If the registry
	 * has already been created, then it is returned, otherwise it is created and all pools
	 * inside it are overridden based on environment tags.
	 */
	private DefaultDbConnectionPoolRegistryManager X_getOverridingRegistry(String environmentID) {
		// Built once per environment id and then reused. Pools added later reach it through
		// addInstance.
		if(!m_environmentRegistries.containsKey(environmentID)) {
			DefaultDbConnectionPoolRegistryManager registry = new DefaultDbConnectionPoolRegistryManager(getProject());
			registry.getConnectionFactory().setEnvironment(environmentID);
			
			//we need to define the registry contents as a list of the same systems from the actual models registry
			Map<String, DbConnectionPool> pools = getPools();
			for (Map.Entry<String, DbConnectionPool> entry : pools.entrySet()) {
				DbConnectionPool pool = entry.getValue(); 
				DbConnectionPoolParameters params = null;
				
				//a pool may not have been created yet, in which case the parameters
				//are read from the project resource instead
				if(pool!=null){			
					params = pool.getParameters();
				}
				else{
					// A pool not created yet has its parameters read from the project resource. A
					// resource that is not a pool resource leaves params null, and the id is
					// skipped.
					EditableResource resource = getProject().getApplicationModel().getEditableResource(entry.getKey(), ResourceDeserialisationContext.createDefaultContext());
					if(resource instanceof DatabaseConnectionPoolResource) {
						DatabaseConnectionPoolResource dbres  = (DatabaseConnectionPoolResource) resource;
						params = dbres.getParameters();
					}
				}
				
				//check that it has tags before adding it. If it doesnt have tags, then
				//there is no point as they will resolve to the same instance.
				if(params != null && params.containsTags()){
					registry.addInstance(entry.getKey(), null);	
				}
			}
			
			m_environmentRegistries.put(environmentID, registry);
		}
		
		return m_environmentRegistries.get(environmentID);
	}
	
	
	
	/**
	 * @return true if passed-in environment id is the same as the default.
	 */
	private boolean X_isDefaultEnvironment(String environmentID) {
		// Null-safe comparison, so a null id equals a null current environment.
		return ObjectUtils.equals(getProject().getEnvironmentRegistry().getEnvironmentID(), environmentID);
	}

}
