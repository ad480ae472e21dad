package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a message with its path, and the same for each of its children.
 */
public interface PathProvider {

	MessageFieldNode getNode();

	List<IPathSegment> getPath();

	List<PathProvider> getChildren();

	/** @return the provider of the body node of a message, whose path is {@link PathRoots#BODY} */
	static PathProvider forBody(final MessageFieldNode body) {
		final List<IPathSegment> path = new ArrayList<>();
		path.add(PathRoots.BODY);
		return of(body, path);
	}

	private static PathProvider of(final MessageFieldNode node, final List<IPathSegment> path) {
		return new PathProvider() {
			@Override
			public MessageFieldNode getNode() {
				return node;
			}

			@Override
			public List<IPathSegment> getPath() {
				return path;
			}

			@Override
			public List<PathProvider> getChildren() {
				final List<PathProvider> children = new ArrayList<>();
				final Map<String, Integer> occurrences = new HashMap<>();
				for (int i = 0; i < node.getChildCount(); i++) {
					final MessageFieldNode child = node.getChild(i);
					final int occurrence = occurrences.merge(String.valueOf(child.getName()), 1, Integer::sum) - 1;
					final List<IPathSegment> childPath = new ArrayList<>(path);
					childPath.add(new PathSegment(child.getName(), occurrence));
					children.add(of(child, childPath));
				}
				return children;
			}
		};
	}
}
