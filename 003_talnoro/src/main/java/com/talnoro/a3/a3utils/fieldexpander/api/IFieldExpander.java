package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.path.PathProvider;

/**
 * Expands the content of a field (text or bytes in a known format) into child nodes, and
 * collapses those children back into the field's content.
 */
public interface IFieldExpander {

	FieldExpanderProperties getProperties();

	/** Builds the node's children from its content; the node is then expanded. */
	void expandField(MessageFieldNode node, ExpandSettings settings) throws FormatterException;

	/** Writes the node's children back as its content and removes them. */
	void collapseField(MessageFieldNode node, CollapseSettings settings) throws FormatterException;

	/**
	 * @param node the root of a message that shows where the expander's content goes
	 * @return the paths of the message's nodes, for the expander to place its content by
	 * @throws UnsupportedOperationException when the expander places content by no paths
	 */
	default PathProvider newPathResolver(final MessageFieldNode node) {
		throw new UnsupportedOperationException(getClass().getName() + " resolves no paths");
	}
}
