package com.talnoro.a3.a3utils.nodeformatters.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypeDescriptor.SchemaCategory;
import com.talnoro.type.Type;

/**
 * A node formatter that an A3 plug-in contributes at {@link #EXTENSION_POINT_ID}: a format that a
 * field's content can be in (XML, an IDoc, ...), the types of content it reads, and the field
 * expander that expands such content. It is built in steps: the constructor, then
 * {@link #fieldExpanderId(String)} (and, where the format has them, {@link #nodeProcessorId(String)},
 * {@link #contentRecogniserId(String)} and {@link #payloadMediator(String, SchemaPayloadMediator)}),
 * then {@link #build()}.
 */
public class NodeFormatterFeature {

	public static final Class<NodeFormatterFeature> EXTENSION_POINT_ID = NodeFormatterFeature.class;

	private final String m_formatterID;
	private final SchemaTypeDescriptor m_descriptor;
	private final Type m_type;
	private final List<Type> m_otherTypes;
	private String m_fieldExpanderID;
	private String m_nodeProcessorID;
	private String m_contentRecogniserID;
	private final Map<String, SchemaPayloadMediator> m_payloadMediators = new LinkedHashMap<>();

	/**
	 * @param type the type of the content the formatter reads
	 * @param otherTypes other types of content it reads too
	 */
	public NodeFormatterFeature(final String formatterID, final SchemaTypeDescriptor descriptor, final Type type, final Type[] otherTypes) {
		m_formatterID = formatterID;
		m_descriptor = descriptor;
		m_type = type;
		m_otherTypes = Collections.unmodifiableList(Arrays.asList(otherTypes));
	}

	/** Names the field expander of the format; returns this feature. */
	public NodeFormatterFeature fieldExpanderId(final String fieldExpanderID) {
		m_fieldExpanderID = fieldExpanderID;
		return this;
	}

	/** Names the node processor that the format's messages get; returns this feature. */
	public NodeFormatterFeature nodeProcessorId(final String nodeProcessorID) {
		m_nodeProcessorID = nodeProcessorID;
		return this;
	}

	/** Names the content recogniser that recognises content in the format; returns this feature. */
	public NodeFormatterFeature contentRecogniserId(final String contentRecogniserID) {
		m_contentRecogniserID = contentRecogniserID;
		return this;
	}

	/** Adds a payload that the format's messages nest, under its key; returns this feature. */
	public NodeFormatterFeature payloadMediator(final String key, final SchemaPayloadMediator mediator) {
		m_payloadMediators.put(key, mediator);
		return this;
	}

	/** @return the feature, complete */
	public NodeFormatterFeature build() {
		if (m_formatterID == null) {
			throw new IllegalStateException("A node formatter needs an ID");
		}
		return this;
	}

	public String getFormatterID() {
		return m_formatterID;
	}

	public SchemaTypeDescriptor getDescriptor() {
		return m_descriptor;
	}

	public String getFieldExpanderID() {
		return m_fieldExpanderID;
	}

	/** @return the ID of the node processor of the format's messages, or null */
	public String getNodeProcessorID() {
		return m_nodeProcessorID;
	}

	/** @return the ID of the content recogniser of the format, or null */
	public String getContentRecogniserID() {
		return m_contentRecogniserID;
	}

	/** @return the type of the schemas that the format's content follows: its field expander's; null for none */
	public SchemaType getMessageFormat() {
		return m_fieldExpanderID == null ? null : FieldExpanderManager.getInstance().getSchemaType(m_fieldExpanderID);
	}

	/** @return true when the format is one of messages, as its descriptor's category says */
	public boolean isMessageFormat() {
		return m_descriptor != null && SchemaCategory.Messaging.name().equals(m_descriptor.getCategory());
	}

	/** @return true when the formatter compiles content of one of the types */
	public boolean isRootCompilableTo(final Schema schema, final Root root, final Set<Type> types) {
		if (root == null) {
			return false;
		}
		for (final Type type : types) {
			if (isFor(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the payloads nested in the root's messages whose content is of the type, by key, in
	 *         the order they were added; all of them when no type is given
	 */
	public Map<String, SchemaPayloadMediator> getSchemaPayloadMediatorsFor(final Schema schema, final Root root, final Type type) {
		final Map<String, SchemaPayloadMediator> ret = new LinkedHashMap<>();
		if (root != null && (type == null || isFor(type))) {
			ret.putAll(m_payloadMediators);
		}
		return ret;
	}

	/** @return the types of content the formatter reads, the main one first */
	public List<Type> getCompileTypes() {
		final List<Type> types = new ArrayList<>();
		if (m_type != null) {
			types.add(m_type);
		}
		types.addAll(m_otherTypes);
		return types;
	}

	/** @return true when the formatter reads content of the type */
	public boolean isFor(final Type type) {
		if (type == null) {
			return false;
		}
		if (m_type != null && m_type.getType() == type.getType()) {
			return true;
		}
		for (final Type other : m_otherTypes) {
			if (other.getType() == type.getType()) {
				return true;
			}
		}
		return false;
	}

	/** @return the descriptor's name, or the ID when there is no descriptor */
	public String getName() {
		return m_descriptor == null ? m_formatterID : m_descriptor.getName();
	}

	public String getDescription() {
		return m_descriptor == null ? null : m_descriptor.getDescription();
	}

	public String getIconPath() {
		return m_descriptor == null ? null : m_descriptor.getIconPath();
	}
}
