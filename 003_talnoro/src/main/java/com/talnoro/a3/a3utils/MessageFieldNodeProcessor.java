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
	 * @return the tree, every expanded field of it collapsed, the deepest first; the other nodes
	 *         stay the same objects, so what was noted of them (such as optional fields to leave
	 *         out) still holds
	 * @throws GHException when a field expander cannot collapse a field
	 */
	public static MessageFieldNode compileTransform(final MessageFieldNode root, final boolean getValue, final MessageSchema messageSchema)
			throws GHException {
		try {
			FieldExpanderUtils.collapseField(root, new DefaultCollapseSettings(getValue, true, true, true));
		} catch (final FormatterException e) {
			throw new GHException(e.getMessage(), e);
		}
		return root;
	}
}
