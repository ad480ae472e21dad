package com.talnoro.schema;

import com.talnoro.schema.gui.roots.DefaultSchemaRootSelectableFactory;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.type.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The schemas of a project: the sources that they are built from, found by ID, and the schemas,
 * found by name and built from their source when first asked for.
 */
public interface SchemaProvider {

	void addSource(SchemaSource source);

	/** @return the source removed, or null */
	SchemaSource removeSource(String sourceID);

	SchemaSource getSource(String sourceID);

	Collection<SchemaSource> getSources();

	/** @return the source of the schema with that name, or null */
	SchemaSource getSourceForSchemaName(String schemaName);

	/** @return the source of the schema with that name, or null */
	SchemaSource getSourceBySchema(String schemaName);

	List<SchemaSource> getSourcesOfSchemaType(SchemaType type);

	List<String> getSourceIdsOfSchemaType(SchemaType type);

	/** @return the schema with that name, built with no warning handler; null when it cannot be */
	Schema getSchema(String schemaName);

	/** @return the schema with that name; null when it cannot be built */
	Schema getSchema(String schemaName, SchemaWarningHandler warningHandler);

	/** @return true when the source's schema has been built and is held */
	boolean isSchemaAvailable(String sourceID);

	/** @return the names of the schemas that the source gives */
	List<String> getSchemasBySource(String sourceID);

	/** @return the names of the schemas of that type */
	List<String> getSchemasOfType(SchemaType type);

	/** Forgets a schema built, so that it is built again from its source when next asked for. */
	void removeSchema(String schemaName);

	/** Forgets every source and schema. */
	void clear();

	void addSchemaTypePlugin(SchemaTypePlugin plugin);

	/** @return how a schema type is shown; a plain descriptor for a type that no plug-in gives */
	SchemaTypeDescriptor getSchemaTypeDescriptor(SchemaType type);

	/** @return the types whose plug-in names that type as its parent */
	List<SchemaType> getSubSchemaTypes(SchemaType type);

	void addSchemaProviderListener(SchemaProviderListener listener);

	void removeSchemaProviderListener(SchemaProviderListener listener);

	/**
	 * @param compileTypeIDs the names of content types; none for every type
	 * @return the schema types known, those of the plug-ins first and then those of the sources;
	 *         with compile types, only those with a node formatter that reads one of them
	 */
	List<SchemaType> getSchemaTypes(String[] compileTypeIDs);

	/**
	 * @return the IDs of the node formatters whose field expander builds its content from schemas
	 *         of the type, in the order of their plug-ins
	 */
	default List<String> getSchemaTypeNodeFormatters(final SchemaType type) {
		final List<String> ids = new ArrayList<String>();
		for (final NodeFormatterFeature feature : NodeFormatterManager.getInstance().getNodeFormatterFeatures()) {
			final String expanderID = feature.getFieldExpanderID();
			if (type != null && expanderID != null && type.equals(FieldExpanderManager.getInstance().getSchemaType(expanderID))) {
				ids.add(feature.getFormatterID());
			}
		}
		return ids;
	}

	/** @return the IDs of the node formatters of schemas of the type */
	default List<String> getFormatterIdsBySchemaType(final SchemaType type) {
		return getSchemaTypeNodeFormatters(type);
	}

	/**
	 * @return every schema type known when no type of content is given; else those with a node
	 *         formatter that reads one of the types
	 */
	default Set<SchemaType> getSchemaTypesByCompileTypes(final Type[] types) {
		final Set<SchemaType> ret = new LinkedHashSet<SchemaType>();
		for (final SchemaType schemaType : getSchemaTypes(new String[0])) {
			if (types.length == 0 || getFormatterIdBySchemaTypeAndCompileTypes(schemaType, types) != null) {
				ret.add(schemaType);
			}
		}
		return ret;
	}

	/**
	 * @return the first node formatter of schemas of the type that reads one of the types of
	 *         content; null when none does or no type of content is given
	 */
	default String getFormatterIdBySchemaTypeAndCompileTypes(final SchemaType schemaType, final Type[] types) {
		for (final String formatterID : getSchemaTypeNodeFormatters(schemaType)) {
			final NodeFormatterFeature feature = NodeFormatterManager.getInstance().getNodeFormatterFeature(formatterID);
			for (final Type type : types) {
				if (feature != null && feature.isFor(type)) {
					return formatterID;
				}
			}
		}
		return null;
	}

	/**
	 * @return for each node formatter that reads content of the type, the content recogniser
	 *         contributed under the formatter's ID, with that ID
	 */
	default Map<IContentRecognition, String> getContentOptionsForType(final Type type) {
		final Map<IContentRecognition, String> options = new LinkedHashMap<IContentRecognition, String>();
		final List<String> formatterIDs = NodeFormatterManager.getInstance().getNodeFormatterIDs(type);
		for (final ServiceReference<IContentRecognition> reference : ServiceRegistry.getServiceReferences(IContentRecognition.class)) {
			if (formatterIDs.contains(reference.getUniqueIdentifier())) {
				options.put(reference.getService(), reference.getUniqueIdentifier());
			}
		}
		return options;
	}

	/** @return what shows the roots of the schema for the user to choose from; null for a schema not known */
	default ISchemaRootSelectableFactory getSchemaRootSelectableFactoryBySchema(final String schemaName) {
		return schemaName == null || getSchema(schemaName) == null ? null : DefaultSchemaRootSelectableFactory.INSTANCE;
	}

	/** @see #getSchemaRootSelectableFactoryBySchema(String) */
	default ISchemaRootSelectableFactory getSchemaRootSelectableFactory(final String schemaName) {
		return getSchemaRootSelectableFactoryBySchema(schemaName);
	}

	/** @return true when the source is known, so that its resource can be shown beside it */
	default boolean showResourceViewer(final String sourceID) {
		return getSource(sourceID) != null;
	}
}
