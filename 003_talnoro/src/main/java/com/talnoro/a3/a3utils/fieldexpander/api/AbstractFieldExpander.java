package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageFieldNodeFactory;
import com.talnoro.type.Type;
import com.talnoro.utils.ContextInfo;

/**
 * The base of the field expanders. A subclass parses the content into children
 * ({@link #doExpandField}) and writes the children back as content ({@link #collapse}); this class
 * keeps the node's state in step: an expanded node remembers its content's type as its core type
 * and holds the expander's properties, and a collapsed node holds the content again and no
 * children.
 */
public abstract class AbstractFieldExpander implements IFieldExpander {

	/** The outcome of a collapse: the content written, or a failure. */
	public static final class Result {
		private final boolean m_success;
		private final String m_value;

		private Result(final boolean success, final String value) {
			m_success = success;
			m_value = value;
		}

		public boolean isSuccess() {
			return m_success;
		}

		public String getValue() {
			return m_value;
		}
	}

	private final FieldExpanderProperties m_properties;

	protected AbstractFieldExpander(final FieldExpanderProperties properties) {
		m_properties = properties;
	}

	@Override
	public FieldExpanderProperties getProperties() {
		return m_properties;
	}

	protected static Result success(final String value) {
		return new Result(true, value);
	}

	protected static Result fail() {
		return new Result(false, null);
	}

	/** Builds the node's children from its content; the node still holds its content's type. */
	protected abstract void doExpandField(MessageFieldNode node, ExpandSettings settings) throws Exception;

	/** @return the content that the node's children stand for, or {@link #fail()} */
	protected abstract Result collapse(MessageFieldNode node, CollapseSettings settings) throws Exception;

	/**
	 * Adds under the node the message that the schema's root describes, built with the settings
	 * (the defaults when they are null or not the node factory's own).
	 */
	protected void addChild(final MessageFieldNode node, final Schema schema, final Root root, final MessageFieldNodeSettings settings,
			final ContextInfo contextInfo) throws Exception {
		final com.talnoro.schema.mapping.MessageFieldNodeSettings factorySettings = settings instanceof com.talnoro.schema.mapping.MessageFieldNodeSettings
				? (com.talnoro.schema.mapping.MessageFieldNodeSettings) settings : com.talnoro.schema.mapping.MessageFieldNodeSettings.NONE;
		node.addChild(MessageFieldNodeFactory.createNodeFromRoot(null, node.createNewNode(), schema, root, factorySettings,
				MessageFieldNodeFactory.Mode.INCLUDE_GROUPS));
	}

	/** A failed expansion leaves the node with its content and no children. */
	@Override
	public void expandField(final MessageFieldNode node, final ExpandSettings settings) throws FormatterException {
		final Type contentType = node.getType();
		node.removeAllChildren();
		try {
			doExpandField(node, settings);
		} catch (final Exception e) {
			node.removeAllChildren();
			throw e instanceof FormatterException ? (FormatterException) e
					: new FormatterException(describe(e, "Unable to expand the field " + node.getName()), e);
		}
		node.setCoreType(contentType);
		node.setFieldExpanderProperties(m_properties);
	}

	/** A node the settings refuse to collapse stays expanded; a failed collapse leaves it as it was. */
	@Override
	public void collapseField(final MessageFieldNode node, final CollapseSettings settings) throws FormatterException {
		if (!settings.canCollapse(this, node)) {
			return;
		}
		final Result result;
		try {
			result = collapse(node, settings);
		} catch (final Exception e) {
			throw e instanceof FormatterException ? (FormatterException) e
					: new FormatterException(describe(e, "Unable to collapse the field " + node.getName()), e);
		}
		if (!result.isSuccess()) {
			throw new FormatterException("Unable to collapse the field " + node.getName());
		}
		final Type contentType = node.getCoreType() != null ? node.getCoreType() : node.getType();
		node.removeAllChildren();
		if (settings.isSetValue()) {
			node.setValue(result.getValue(), contentType);
		} else {
			node.setExpression(result.getValue(), contentType);
		}
		node.setCoreType(null);
		node.setFieldExpanderProperties(null);
	}

	private static String describe(final Exception e, final String fallback) {
		return e.getMessage() == null ? fallback : e.getMessage();
	}
}
