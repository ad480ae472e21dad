/*
 * Keeps a project's schema sources by ID, the schemas built from them in a registry keyed by
 * schema name, the schema type plugins, and the listeners. A request for a schema resolves the
 * name to a source through the registry, or treats the name as a source ID. It returns the
 * registered schema while the source is not stale; otherwise it refreshes the source, registers
 * the result under the source's ID and notifies listeners. Adding or removing a source drops its
 * registered schemas. The maps are concurrent and the listener list is copy-on-write, so lookups
 * and notifications can run while sources change.
 */
package com.talnoro.schema;

import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.type.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The schema provider of a project. Each source gives one schema, named by the source's ID, that is
 * built the first time it is asked for and again once the source is stale.
 */
public class DefaultSchemaProvider implements SchemaProvider {

	/** The schemas built, by name, with the ID of the source of each. */
	public static class SchemaRegistry {
		/**
		 * Schemas by name; a schema added through addSchema may be registered under a name other
		 * than its source's ID.
		 */
		private final Map<String, Schema> m_schemas = new ConcurrentHashMap<String, Schema>();
		/**
		 * Schema name to source ID. A name put with a null source ID gets no entry here, so
		 * getNames and removeSource never see it.
		 */
		private final Map<String, String> m_sourceIds = new ConcurrentHashMap<String, String>();

		public Schema getSchema(final String name) {
			return name == null ? null : m_schemas.get(name);
		}

		public String getSourceIdForSchemaName(final String name) {
			return name == null ? null : m_sourceIds.get(name);
		}

		void put(final String sourceId, final String name, final Schema schema) {
			m_schemas.put(name, schema);
			if (sourceId != null) {
				m_sourceIds.put(name, sourceId);
			}
		}

		void remove(final String name) {
			// Removes only the schema and keeps the name's source ID; removeSchema relies on that
			// to find the source right afterwards.
			m_schemas.remove(name);
		}

		void removeSource(final String sourceId) {
			// Removes each name mapped to the source, together with its schema, in one pass over
			// the ID map.
			m_sourceIds.entrySet().removeIf(e -> {
				if (e.getValue().equals(sourceId)) {
					m_schemas.remove(e.getKey());
					return true;
				}
				return false;
			});
		}

		/**
		 * Returns a new, modifiable list, which getSchemasBySource may add to; its order follows
		 * the hash map and is not fixed.
		 */
		List<String> getNames(final String sourceId) {
			final List<String> ret = new ArrayList<String>();
			for (final Map.Entry<String, String> e : m_sourceIds.entrySet()) {
				if (e.getValue().equals(sourceId)) {
					ret.add(e.getKey());
				}
			}
			return ret;
		}

		void clear() {
			m_schemas.clear();
			m_sourceIds.clear();
		}
	}

	/**
	 * Sources by ID; adding a source whose ID is already present replaces the old one.
	 */
	private final Map<String, SchemaSource> m_sources = new ConcurrentHashMap<String, SchemaSource>();
	/**
	 * One plugin per schema type; a later plugin of the same type replaces the earlier one.
	 */
	private final Map<SchemaType, SchemaTypePlugin> m_typePlugins = new ConcurrentHashMap<SchemaType, SchemaTypePlugin>();
	private final SchemaRegistry m_registry = new SchemaRegistry();
	private final List<SchemaProviderListener> m_listeners = new CopyOnWriteArrayList<SchemaProviderListener>();

	protected SchemaRegistry getSchemaRegistry() {
		return m_registry;
	}

	/** Keeps a schema built elsewhere under the name and source given. */
	protected void addSchema(final String sourceId, final Schema schema) {
		if (schema != null) {
			// A schema without a name is registered under the source ID.
			m_registry.put(sourceId, schema.getName() != null ? schema.getName() : sourceId, schema);
		}
	}

	@Override
	public void addSource(final SchemaSource source) {
		m_sources.put(source.getID(), source);
		// Drops schemas built from any earlier source of this ID. The next getSchema then finds
		// nothing registered and builds afresh.
		m_registry.removeSource(source.getID());
		fire(SchemaProviderEvent.Type.SCHEMA_SOURCE_ADDDED, source);
	}

	@Override
	public SchemaSource removeSource(final String sourceID) {
		// ConcurrentHashMap rejects null keys, hence the guard.
		final SchemaSource source = sourceID == null ? null : m_sources.remove(sourceID);
		if (source != null) {
			m_registry.removeSource(sourceID);
			fire(SchemaProviderEvent.Type.SCHEMA_SOURCE_REMOVED, source);
		}
		return source;
	}

	@Override
	public SchemaSource getSource(final String sourceID) {
		return sourceID == null ? null : m_sources.get(sourceID);
	}

	@Override
	public Collection<SchemaSource> getSources() {
		return new ArrayList<SchemaSource>(m_sources.values());
	}

	@Override
	public SchemaSource getSourceForSchemaName(final String schemaName) {
		final String sourceId = m_registry.getSourceIdForSchemaName(schemaName);
		// A name never registered is taken as a source ID, which is how a source is found before
		// its first build.
		return getSource(sourceId != null ? sourceId : schemaName);
	}

	@Override
	public SchemaSource getSourceBySchema(final String schemaName) {
		return getSourceForSchemaName(schemaName);
	}

	@Override
	public List<SchemaSource> getSourcesOfSchemaType(final SchemaType type) {
		// A null type matches no source, so it gives an empty list.
		final List<SchemaSource> ret = new ArrayList<SchemaSource>();
		for (final SchemaSource source : m_sources.values()) {
			// a type may name a source by its ID, as a message schema's type of each SAP system does
			if (type != null && (type.equals(source.getType()) || source.getID().equals(type.text()))) {
				ret.add(source);
			}
		}
		return ret;
	}

	@Override
	public List<String> getSourceIdsOfSchemaType(final SchemaType type) {
		final List<String> ret = new ArrayList<String>();
		for (final SchemaSource source : getSourcesOfSchemaType(type)) {
			ret.add(source.getID());
		}
		return ret;
	}

	@Override
	public Schema getSchema(final String schemaName) {
		return getSchema(schemaName, null);
	}

	@Override
	public Schema getSchema(final String schemaName, final SchemaWarningHandler warningHandler) {
		final SchemaSource source = getSourceForSchemaName(schemaName);
		final Schema known = m_registry.getSchema(schemaName);
		// && binds tighter than ||. The registered schema, possibly null, is returned when no
		// source is found, or when a schema is registered and the source is not stale. Example: a
		// freshly added source has nothing registered, so known is null and it builds.
		if (source == null || known != null && !source.isNeedsRefresh()) {
			return known;
		}
		return build(source, warningHandler);
	}

	private Schema build(final SchemaSource source, final SchemaWarningHandler warningHandler) {
		// When the caller passes no handler, a local one still receives the warnings and errors,
		// but they are not returned.
		final SchemaWarningHandler handler = warningHandler != null ? warningHandler : new SchemaWarningHandler(null);
		try {
			final Schema schema = source.refresh(handler);
			if (schema != null) {
				if (schema.getName() == null) {
					schema.setName(source.getID());
				}
				handler.addWarnings(source, schema.getWarnings());
				// Clearing the source's earlier names first also removes schemas registered under
				// other names, such as through addSchema, before the new one goes in under the
				// source ID.
				m_registry.removeSource(source.getID());
				m_registry.put(source.getID(), source.getID(), schema);
				fire(SchemaProviderEvent.Type.SCHEMA_REFRESHED, source);
			}
			return schema;
		} catch (final Exception e) {
			handler.addError(source.getID(), e.getMessage() != null ? e.getMessage() : e.toString(), e);
			return null;
		}
	}

	/** Builds the source's schema again, whether or not it is stale. */
	public Schema rebuild(final String sourceID, final SchemaWarningHandler warningHandler) {
		final SchemaSource source = getSource(sourceID);
		if (source == null) {
			return null;
		}
		// Marking the source stale makes a CachingSchemaSource rebuild, where its refresh would
		// otherwise return the cached schema.
		source.setNeedsRefresh(true);
		return build(source, warningHandler);
	}

	@Override
	public boolean isSchemaAvailable(final String sourceID) {
		// True only once a schema of the source has been registered, by a build or by addSchema
		// with that source ID.
		return !m_registry.getNames(sourceID).isEmpty();
	}

	@Override
	public List<String> getSchemasBySource(final String sourceID) {
		final List<String> names = m_registry.getNames(sourceID);
		// A known source with nothing built yet still lists its ID, the name that build registers
		// its schema under.
		if (names.isEmpty() && m_sources.containsKey(sourceID)) {
			names.add(sourceID);
		}
		return names;
	}

	@Override
	public List<String> getSchemasOfType(final SchemaType type) {
		final List<String> ret = new ArrayList<String>();
		for (final String sourceID : getSourceIdsOfSchemaType(type)) {
			ret.addAll(getSchemasBySource(sourceID));
		}
		return ret;
	}

	@Override
	public void removeSchema(final String schemaName) {
		// The name's source mapping survives remove, and the lookup below needs it to find the
		// source.
		m_registry.remove(schemaName);
		final SchemaSource source = getSourceForSchemaName(schemaName);
		if (source != null) {
			source.setStale();
		}
	}

	@Override
	public void clear() {
		// Listeners and type plugins are kept.
		m_sources.clear();
		m_registry.clear();
	}

	@Override
	public void addSchemaTypePlugin(final SchemaTypePlugin plugin) {
		m_typePlugins.put(plugin.getSchemaType(), plugin);
	}

	@Override
	public SchemaTypeDescriptor getSchemaTypeDescriptor(final SchemaType type) {
		final SchemaTypePlugin plugin = type == null ? null : m_typePlugins.get(type);
		if (plugin != null) {
			return plugin.getDescriptor();
		}
		// With no plugin, a type whose text is a source ID borrows the descriptor of that source's
		// own type, when it differs.
		final SchemaSource named = type == null ? null : getSource(type.text());
		if (named != null && !type.equals(named.getType())) {
			// a type that names a source is shown by the source's name, as the type of the source is shown
			final SchemaTypeDescriptor of = getSchemaTypeDescriptor(named.getType());
			return new SchemaTypeDescriptor(named.getDisplayName(), of.getIconPath(), of.getDescription(), SchemaTypeDescriptor.SchemaCategory.valueOf(of.getCategory()));
		}
		// Fallback: only a display name, which is null when the type is null.
		return new SchemaTypeDescriptor(type == null ? null : type.getDisplayName(), null, null, null);
	}

	@Override
	public List<SchemaType> getSubSchemaTypes(final SchemaType type) {
		final List<SchemaType> ret = new ArrayList<SchemaType>();
		for (final SchemaTypePlugin plugin : m_typePlugins.values()) {
			if (type != null && type.equals(plugin.getParentType())) {
				ret.add(plugin.getSchemaType());
			}
		}
		return ret;
	}

	@Override
	public List<SchemaType> getSchemaTypes(final String[] compileTypeIDs) {
		// Plugin types, then source types, each once, in the order first added to the set.
		final Set<SchemaType> types = new LinkedHashSet<SchemaType>(m_typePlugins.keySet());
		for (final SchemaSource source : m_sources.values()) {
			if (source.getType() != null) {
				types.add(source.getType());
			}
		}
		final List<SchemaType> ret = new ArrayList<SchemaType>();
		for (final SchemaType type : types) {
			// An empty ID array keeps every type. Otherwise a type is kept when one of its node
			// formatters compiles to a type whose name is among the IDs.
			if (compileTypeIDs.length == 0 || readsCompileType(type, Arrays.asList(compileTypeIDs))) {
				ret.add(type);
			}
		}
		return ret;
	}

	private boolean readsCompileType(final SchemaType type, final List<String> compileTypeIDs) {
		// Stops at the first compile type whose name is in the list.
		for (final String formatterID : getSchemaTypeNodeFormatters(type)) {
			for (final Type compileType : NodeFormatterManager.getInstance().getCompileTypesForNodeFormatterId(formatterID)) {
				if (compileTypeIDs.contains(compileType.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** @return the first node formatter of the type of the schema's source, or null */
	public static String getNodeFormatterByRoot(final SchemaProvider provider, final String schemaName, final String rootID) {
		// Goes through the provider interface, so a forwarding provider's overrides apply; the
		// first formatter in the type's list is taken.
		final SchemaSource source = provider.getSourceForSchemaName(schemaName);
		if (source == null) {
			return null;
		}
		final List<String> formatterIDs = provider.getSchemaTypeNodeFormatters(source.getType());
		return formatterIDs.isEmpty() ? null : formatterIDs.get(0);
	}

	@Override
	public void addSchemaProviderListener(final SchemaProviderListener listener) {
		m_listeners.add(listener);
	}

	@Override
	public void removeSchemaProviderListener(final SchemaProviderListener listener) {
		m_listeners.remove(listener);
	}

	protected void fire(final SchemaProviderEvent.Type type, final SchemaSource source) {
		// Listeners run on the caller's thread in registration order. The copy-on-write list lets
		// a listener add or remove listeners during the loop, and such a change applies from the
		// next event.
		final SchemaProviderEvent event = new SchemaProviderEvent(this, type, source);
		for (final SchemaProviderListener listener : m_listeners) {
			listener.schemaProviderUpdated(event);
		}
	}
}
