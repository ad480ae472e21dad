package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Objects;

/**
 * Visits the nodes of a path.
 */
public final class PathObject {

	private PathObject() {
	}

	/**
	 * @return the segment of the node in a path: its name as the provider gives it, and its
	 *         occurrence among the siblings of that name
	 */
	public static IPathSegment visitNode(final MessageFieldNode node, final NameProvider nameProvider) {
		final String name = nameProvider.getName(node);
		int occurrence = 0;
		final MessageFieldNode parent = node.getParent();
		if (parent != null) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				final MessageFieldNode sibling = parent.getChild(i);
				if (sibling == node) {
					break;
				}
				if (Objects.equals(name, nameProvider.getName(sibling))) {
					occurrence++;
				}
			}
		}
		return new PathSegment(name, occurrence);
	}
}
