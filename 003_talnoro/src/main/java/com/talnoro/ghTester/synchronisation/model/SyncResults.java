/*
 * Collects everything one parse of a sync source produces. That covers items with their resources,
 * problem messages, logical-to-physical bindings, environment properties, settings, affected
 * schema source IDs, extensions per ID and post-sync configuration requests. Items and resources
 * live in two maps keyed by the same item ID, so every add and remove touches both. Parent links
 * are set on the items themselves, and getResults picks out the items with no parent as roots.
 * Some getters return copies and others return the live collections.
 */
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The SyncResults contains all the items that must be synchronised to a target.
 *
 */
public class SyncResults {

	/**
	 * Keyed by item ID in step with m_resources; adding a second item with an existing ID replaces
	 * the first item and its resource.
	 */
	private final Map<String, SyncSourceItem> m_syncTargetItems = new HashMap<String, SyncSourceItem>();
	private final Map<String, Object> m_resources = new HashMap<String, Object>();
	private final List<SyncProblem> m_messages = new ArrayList<SyncProblem>();
	private final Map<String, String> m_bindings = new HashMap<String, String>();
	private final Set<PairValue<EnvironmentProperty, Boolean>> m_properties = new HashSet<PairValue<EnvironmentProperty, Boolean>>();
	private final Map<String, String> m_settings = new HashMap<String, String>();
	private final Collection<String> m_affectedSchemaSources = new ArrayList<String>();
	private final Map<String, List<SyncSourceExtension>> m_extensions = new HashMap<String, List<SyncSourceExtension>>();
	private final List<ConfigurationRequest> postSyncConfigurations = new ArrayList<ConfigurationRequest>();

	public void addAffectedSchemaSource(String schemaSourceId) {
		m_affectedSchemaSources.add(schemaSourceId);
	}

	public Collection<String> getAffectedSchemaSources() {
		return Collections.unmodifiableCollection(m_affectedSchemaSources);
	}

	/**
	 * Stores the item and its resource under the item's ID; a non-null parent is also given the
	 * item as a child.
	 */
	public void addLogicalItem(SyncSourceItem parent, SyncSourceItem logicalItem, Object logicalResource) {
		if (parent != null) {
			parent.addChild(logicalItem);
		}

		m_syncTargetItems.put(logicalItem.getItemID(), logicalItem);
		m_resources.put(logicalItem.getItemID(), logicalResource);
	}

	public void addPhysicalItem(SyncSourceItem physicalItem, Object physicalResource) {
		// Passes a null parent, so this method links the item to no parent.
		addLogicalItem(null, physicalItem, physicalResource);
	}

	public void addCustomItem(SyncSourceItem parent, SyncSourceItem customItem, Object customResource) {
		addLogicalItem(parent, customItem, customResource);
	}

	/**
	 * The byte array itself is stored as the resource and comes back through getResource.
	 */
	public void addBinaryItem(SyncSourceItem parent, SyncSourceItem binaryItem, byte[] data) {
		addLogicalItem(parent, binaryItem, data);
	}

	/**
	 * Calls item.remove() first, then drops both map entries held under its ID.
	 */
	public void removeItem(SyncSourceItem item) {
		item.remove();
		m_syncTargetItems.remove(item.getItemID());
		m_resources.remove(item.getItemID());
	}

	public Object getResource(SyncSourceItem syncTargetItem) {
		return getResource(syncTargetItem.getItemID());
	}

	public Object getResource(String syncSourceItemId) {
		return m_resources.get(syncSourceItemId);
	}

	public SyncSourceItem getSyncTargetItem(String itemID) {
		return m_syncTargetItems.get(itemID);
	}

	/**
	 * @return The list of SyncSourceItems in this results.
	 */
	public Set<SyncSourceItem> getSyncSourceItems() {
		// Builds a new set each call, so changing it does not change these results.
		return new HashSet<SyncSourceItem>(m_syncTargetItems.values());
	}

	/**
	 * @return The set of root items that exist in the results passed from the sync source
	 */
	public Set<SyncSourceItem> getResults() {
		// Sorts roots by item ID; a null first argument sorts before any other item.
		Set<SyncSourceItem> targetItems = new TreeSet<SyncSourceItem>(new Comparator<SyncSourceItem>() {
			@Override
			public int compare(SyncSourceItem o1, SyncSourceItem o2) {
				if (o1 == null && o2 == null) {
					return 0;
				} else if (o1 == null) {
					return -1;
				}

				return o1.getItemID().compareTo(o2.getItemID());
			}
		});
		

		// Add all item that have no parent

		for (SyncSourceItem item : m_syncTargetItems.values()) {
			// Only items whose getParent() is null count as roots, whichever add method stored
			// them.
			if (item.getParent() == null) {
				targetItems.add(item);
			}
		}

		return targetItems;
	}

	/**
	 * @return the extensions
	 */
	public Map<String, List<SyncSourceExtension>> getExtensions() {
		// Returns the live map, so callers can change the stored extensions directly.
		return m_extensions;
	}

	public void addExtensionsToType(String id, List<SyncSourceExtension> extensions) {
		List<SyncSourceExtension> existing = m_extensions.get(id);
		if (existing == null) {
			// The first list for an ID is copied, so later appends go into this copy and never
			// into the caller's list.
			m_extensions.put(id, new ArrayList<SyncSourceExtension>(extensions));
		} else {
			existing.addAll(extensions);
		}
	}

	public void addMessage(String resourceName, int warningProblemLevel, String report) {
		addMessage(resourceName, warningProblemLevel, report, null);
	}

	public void addMessage(String resourceName, int warningProblemLevel, String report, Throwable cause) {
		SyncProblem problem = new SyncProblem(resourceName, warningProblemLevel, report, cause);
		m_messages.add(problem);
	}

	public List<SyncProblem> getMessages() {
		// Returns the live list, not a copy.
		return m_messages;
	}

	public Iterable<String> getLogicalBindings() {
		return m_bindings.keySet();
	}

	public String getPhysicalBinding(String logicalID) {
		return m_bindings.get(logicalID);
	}

	public void addBinding(String logicalID, String physicalID) {
		// A repeated logical ID replaces its earlier physical ID.
		m_bindings.put(logicalID, physicalID);
	}

	public Set<PairValue<EnvironmentProperty, Boolean>> getEnvironmentVariables() {
		// Returns a copy; each property is paired with its makeDefault flag.
		return new HashSet<PairValue<EnvironmentProperty, Boolean>>(m_properties);
	}

	public void addEnvironmentVariable(EnvironmentProperty property, boolean makeDefault) {
		m_properties.add(PairValue.of(property, makeDefault));
	}

	public Iterable<String> getSettings() {
		return m_settings.keySet();
	}

	public String getSettingValue(String setting) {
		return m_settings.get(setting);
	}

	public void addSetting(String setting, String value) {
		m_settings.put(setting, value);
	}

	 public void addPostSyncConfiguration(ConfigurationRequest configuration) {
		 // Null requests are dropped here.
		 if ( configuration != null ) {
			 this.postSyncConfigurations.add(configuration);
		}
	 }

	 public List<ConfigurationRequest> getPostSyncConfigurations() {
		 // Returns a copy, so new requests can only be added through addPostSyncConfiguration.
		 return new ArrayList<ConfigurationRequest>(this.postSyncConfigurations);
	 }
}
