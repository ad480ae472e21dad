package com.talnoro.a3.a3utils.compiletypes;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.type.Type;

/**
 * Works out the compile types of message field nodes.
 */
public final class CompileTypeUtils {

	private CompileTypeUtils() {
	}

	/**
	 * @return the compile type of the node's content, known by the name of its native type; null
	 *         for a message node that no expander built
	 */
	public static ICompileType getCompileType(final MessageFieldNode node) {
		if (node.isMessage() && !node.isExpanded()) {
			return null;
		}
		final Type type = MessageFieldNodes.getCollapsedType(node);
		return type == null ? null : new ICompileType() {
			@Override
			public String getID() {
				return type.getName();
			}

			@Override
			public String getName() {
				return type.getName();
			}
		};
	}
}
