package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceReference;

import java.util.Collections;
import java.util.List;

/**
 * Base class for the sources a sync reads from. The ID is taken from the resource once, in the
 * constructor, and never changes.
 */
public abstract class SyncSource {
	private final String id;
	private final ConfigProvider configurationProvider;
	
	/**
	 * Creates a new SyncSource for the specified resource.
	 * 
	 * @param syncSource the resource that sync is being defined for.
	 * @param configuration the configuration to use when syncing this resource.
	 */
	protected SyncSource(EditableResource syncSource, final Config configuration) {
		this.id = syncSource.getID();
		// Wraps a fixed configuration in a provider so both constructors share one code path.
		// Every call returns that same Config instance.
		this.configurationProvider = new ConfigProvider() {
			@Override
			public Config getConfiguration() {
				return configuration;
			}
		};
	}
	
	/**
	 * Creates a new SyncSource for the specified resource.
	 * 
	 * @param syncSource the resource that sync is being defined for.
	 * @param configurationProvider provider of the configuration to use when syncing this resource.
	 */
	protected SyncSource(EditableResource syncSource, ConfigProvider configurationProvider) {
		// The configuration is not captured here. It is fetched from the provider on every
		// getConfiguration call, so it can differ between calls.
		this.id = syncSource.getID();
		this.configurationProvider = configurationProvider;
	}
	
	/**
	 * This is valid to access immediately on creation. Must not perform any additional actions.
	 * 
	 * @return id The unique ID for this SyncSource. Usually the resource ID of the resource being used as the source.
	 */
	public final String getID() {
		return this.id;
	}

	/**
	 * This is valid to access immediately on creation. Must not perform any additional actions.
	 * 
	 * @return The unique ID for this SyncSource
	 */
	@Override
	public final String toString(){
		return this.getID();
	}

	/**
	 * @return the configuration
	 */
	protected final Config getConfiguration() {
		// Not cached; the provider is asked each time.
		return this.configurationProvider.getConfiguration();
	}

	/**
	 * Creates a SyncSourceParser that will be used to parse resources for this sync source.
	 * 
	 * This should not perform any additional actions, and must be valid to access the following:
	 * <ul>
	 *   <li><code>getConfiguration()</code>
	 *   <li><code>getID()</code>
	 * </ul> 
	 * 
	 * @return the SyncSourceParser
	 */
	public abstract SyncSourceParser createParser();

	/**
	 * Returns the list of dependencies that are required by this sync source.
	 * 
	 * This should not perform any additional actions, and must be valid to access the following:
	 * <ul>
	 *   <li><code>getConfiguration()</code>
	 *   <li><code>getID()</code>
	 * </ul> 
	 * 
	 * @return the resource dependencies
	 */
	public List<ResourceReference> getDependencies() {
		// No dependencies by default.
		return Collections.emptyList();
	}

	/**
	 * This is valid to access immediately on creation. 
	 * 
	 * Must not perform any additional actions.
	 * 
	 * @return the type of this sync source being defined.
	 */
	public abstract String getType();

	/**
	 * Indicates if this sync source requires its internal paths to be matched when locating
	 * already exported items in the sync models destination which are an update of the items
	 * in the source.
	 */
	public boolean requiresInternalPathMatching() {
		// False by default. Subclasses return true when items must also match on their internal
		// paths.
		return false;
	}
	
	/** Supplies the configuration on demand. */
	public interface ConfigProvider {
		Config getConfiguration();
	}
}
