package com.talnoro.a3.a3utils;

import com.talnoro.lang.Provider;
import com.talnoro.schema.AssocDef;

/**
 * Builds message field nodes: copies of trees, and the paths of the nodes that a schema adds.
 */
public final class MessageFieldNodeFactory {

	private MessageFieldNodeFactory() {
	}

	/** Makes the target a copy of the source tree, keeping the target's kind. */
	public static void copyToFrom(final MessageFieldNode target, final MessageFieldNode source) {
		target.copyOf(source);
	}

	/**
	 * @return the path, worked out when asked, of the node that the schema element would add under
	 *         the parent: the names below the root down to the parent, then the element's ID, such
	 *         as {@code /order/item}
	 */
	public static Provider<String> getPathForAssocDef(final MessageFieldNode parent, final AssocDef child) {
		return () -> {
			final StringBuilder path = new StringBuilder();
			for (MessageFieldNode node = parent; node != null && node.getParent() != null; node = node.getParent()) {
				path.insert(0, "/" + node.getName());
			}
			return path.append('/').append(child.getID()).toString();
		};
	}
}
