package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.utils.throwable.GHException;

/**
 * Compiles the transforms of a message's node tree before it is sent: each field that a field
 * expander expanded is collapsed back into its content, so that the content shows the changes
 * made to its fields.
 */
public final class MessageFieldNodeProcessor {

	private MessageFieldNodeProcessor() {
	}

	/**
	 * @param getValue true to build the content from the fields' values, false from their
	 *            expressions
	 * @param messageSchema the schema of the message's formatter, or null
	 * @return a copy of the tree with every expanded field collapsed, the deepest first; the tree
	 *         is left as it is
	 * @throws GHException when a field expander cannot collapse a field
	 */
	public static MessageFieldNode compileTransform(final MessageFieldNode root, final boolean getValue, final MessageSchema messageSchema)
			throws GHException {
		final MessageFieldNode copy = root.cloneNode();
		try {
			FieldExpanderUtils.collapseField(copy, new DefaultCollapseSettings(getValue, true, true, true));
		} catch (final FormatterException e) {
			throw new GHException(e.getMessage(), e);
		}
		return copy;
	}
}
