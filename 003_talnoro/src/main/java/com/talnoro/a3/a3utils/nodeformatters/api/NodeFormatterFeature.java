package com.talnoro.a3.a3utils.nodeformatters.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.type.Type;

/**
 * A node formatter that an A3 plug-in contributes at {@link #EXTENSION_POINT_ID}: a format that a
 * field's content can be in (XML, an IDoc, ...), the types of content it reads, and the field
 * expander that expands such content. It is built in steps: the constructor, then
 * {@link #fieldExpanderId(String)}, then {@link #build()}.
 */
public class NodeFormatterFeature {

	public static final Class<NodeFormatterFeature> EXTENSION_POINT_ID = NodeFormatterFeature.class;

	private final String m_formatterID;
	private final SchemaTypeDescriptor m_descriptor;
	private final Type m_type;
	private final List<Type> m_otherTypes;
	private String m_fieldExpanderID;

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
