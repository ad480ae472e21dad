package com.talnoro.a3.a3utils.nodeformatters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.type.Type;

/**
 * Finds the node formatters that the A3 plug-ins contribute ({@link NodeFormatterFeature}) by
 * their IDs.
 */
public final class NodeFormatterManager {

	private static final NodeFormatterManager INSTANCE = new NodeFormatterManager();

	private final Map<String, SchemaTypeDescriptor> m_groupDescriptors = new ConcurrentHashMap<>();

	private NodeFormatterManager() {
	}

	public static NodeFormatterManager getInstance() {
		return INSTANCE;
	}

	/** @return the contributed formatters, in the order of their plug-ins */
	public List<NodeFormatterFeature> getNodeFormatterFeatures() {
		final List<NodeFormatterFeature> features = new ArrayList<>();
		for (final ServiceReference<NodeFormatterFeature> reference : ServiceRegistry.getServiceReferences(NodeFormatterFeature.EXTENSION_POINT_ID)) {
			final NodeFormatterFeature feature = reference.getService();
			if (feature != null) {
				features.add(feature);
			}
		}
		return features;
	}

	/** @return the formatter with the ID, or null */
	public NodeFormatterFeature getNodeFormatterFeature(final String formatterID) {
		for (final NodeFormatterFeature feature : getNodeFormatterFeatures()) {
			if (feature.getFormatterID().equals(formatterID)) {
				return feature;
			}
		}
		return null;
	}

	/** @return the ID of the field expander of the formatter, or null */
	public String getFieldExpanderID(final String formatterID) {
		final NodeFormatterFeature feature = getNodeFormatterFeature(formatterID);
		return feature == null ? null : feature.getFieldExpanderID();
	}

	/** @return the name of the formatter, or its ID when no plug-in contributes it */
	public String getName(final String formatterID) {
		final NodeFormatterFeature feature = getNodeFormatterFeature(formatterID);
		return feature == null ? formatterID : feature.getName();
	}

	/** @return the description of the formatter, or null */
	public String getDescription(final String formatterID) {
		final NodeFormatterFeature feature = getNodeFormatterFeature(formatterID);
		return feature == null ? null : feature.getDescription();
	}

	/** @return the descriptor of the formatter, or null */
	public SchemaTypeDescriptor getDescriptor(final String formatterID) {
		final NodeFormatterFeature feature = getNodeFormatterFeature(formatterID);
		return feature == null ? null : feature.getDescriptor();
	}

	/** @return the ID of the node processor of the formatter's messages, or null */
	public String getNodeProcessor(final String formatterID) {
		final NodeFormatterFeature feature = getNodeFormatterFeature(formatterID);
		return feature == null ? null : feature.getNodeProcessorID();
	}

	/** @return true when the formatter is contributed and is one of a message format */
	public boolean isMessageFormat(final String formatterID) {
		final NodeFormatterFeature feature = getNodeFormatterFeature(formatterID);
		return feature != null && feature.isMessageFormat();
	}

	/** @return true when the formatter is contributed and compiles the root's messages to one of the types */
	public boolean isRootCompilableTo(final String formatterID, final Schema schema, final Root root, final Set<Type> types) {
		final NodeFormatterFeature feature = getNodeFormatterFeature(formatterID);
		return feature != null && feature.isRootCompilableTo(schema, root, types);
	}

	/**
	 * @return the descriptor of the group of schema types that the descriptor belongs to, the same
	 *         for every descriptor of the group (named by its ID, shown like its first member); null
	 *         for a descriptor of no group
	 */
	public SchemaTypeDescriptor getGroupDesciptor(final SchemaTypeDescriptor descriptor) {
		if (descriptor == null || descriptor.getGroupID() == null) {
			return null;
		}
		return m_groupDescriptors.computeIfAbsent(descriptor.getGroupID(), id -> new SchemaTypeDescriptor(id, descriptor.getIconPath(),
				descriptor.getDescription(), SchemaTypeDescriptor.SchemaCategory.valueOf(String.valueOf(descriptor.getCategory()))));
	}

	/** @return the IDs of all the formatters */
	public Set<String> getAllNodeFormatters() {
		final Set<String> ids = new LinkedHashSet<>();
		for (final NodeFormatterFeature feature : getNodeFormatterFeatures()) {
			ids.add(feature.getFormatterID());
		}
		return ids;
	}

	/** @return the IDs of all the formatters */
	public Set<String> getNodeFormatterIDsForCompileType() {
		return getAllNodeFormatters();
	}

	/** @return the IDs of the formatters that read content of any of the types */
	public Set<String> getNodeFormatterIDsForCompileType(final Type[] types) {
		final Set<String> ids = new LinkedHashSet<>();
		for (final Type type : types) {
			ids.addAll(getNodeFormatterIDs(type));
		}
		return ids;
	}

	/** @return the types of content that the formatter reads; empty when it is unknown */
	public List<Type> getCompileTypesForNodeFormatterId(final String formatterID) {
		final NodeFormatterFeature feature = getNodeFormatterFeature(formatterID);
		return feature == null ? new ArrayList<>() : feature.getCompileTypes();
	}

	/**
	 * @return the ID of the first formatter, in the order of the plug-ins, whose field expander
	 *         reads the node's content, tried on a copy of the node; null when none does
	 */
	public String getNodeFormatterIDForContent(final MessageFieldNode node) {
		return getNodeFormatterIDForContent(node, null);
	}

	/**
	 * As {@link #getNodeFormatterIDForContent(MessageFieldNode)}, leaving out the formatters whose
	 * content recogniser (contributed under the formatter's ID) already scored the node 0 or less.
	 *
	 * @param scores the recognisers' scores of the node, or null where none scored it
	 */
	public String getNodeFormatterIDForContent(final MessageFieldNode node, final Map<IContentRecognition, Integer> scores) {
		if (node.isMessage() || node.getNodeContents() == null) {
			return null;
		}
		final Set<String> rejected = new HashSet<>();
		if (scores != null) {
			for (final ServiceReference<IContentRecognition> reference : ServiceRegistry.getServiceReferences(IContentRecognition.class)) {
				final Integer score = scores.get(reference.getService());
				if (score != null && score.intValue() <= 0) {
					rejected.add(reference.getUniqueIdentifier());
				}
			}
		}
		for (final String formatterID : getNodeFormatterIDs(node.getType())) {
			if (rejected.contains(formatterID)) {
				continue;
			}
			final String expanderID = getFieldExpanderID(formatterID);
			if (expanderID != null && FieldExpanderUtils.expandField(expanderID, null, node.cloneNodeShallow(), new ExpandSettings(false), false) == null) {
				return formatterID;
			}
		}
		return null;
	}

	/** @return true when some formatter reads content of the type */
	public boolean isExpandableType(final Type type) {
		return !getNodeFormatterIDs(type).isEmpty();
	}

	/** @return the IDs of the formatters that read content of the type */
	public List<String> getNodeFormatterIDs(final Type type) {
		final List<String> ids = new ArrayList<>();
		for (final NodeFormatterFeature feature : getNodeFormatterFeatures()) {
			if (feature.isFor(type)) {
				ids.add(feature.getFormatterID());
			}
		}
		return ids;
	}
}
