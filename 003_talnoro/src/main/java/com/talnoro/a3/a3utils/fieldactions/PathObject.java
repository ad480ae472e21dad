package com.talnoro.a3.a3utils.fieldactions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.PathBuilder;

/**
 * The path of a field in its message: one segment for each node from below the root of the tree
 * down to the field, each the node's name and its occurrence among the siblings of that name.
 */
public final class PathObject {

	/**
	 * Names nodes as another provider does, working each node's name out once; a path's
	 * occurrences compare every sibling's name, so the names are asked for many times.
	 */
	public static final class SiblingNameProvider implements NameProvider {

		private final NameProvider m_names;
		private final Map<MessageFieldNode, String> m_cache = new IdentityHashMap<>();

		private SiblingNameProvider(final NameProvider names) {
			m_names = names;
		}

		@Override
		public String getName(final MessageFieldNode node) {
			return m_cache.computeIfAbsent(node, m_names::getName);
		}

		@Override
		public String getNameGivenParent(final MessageFieldNode node, final MessageFieldNode parent) {
			return parent == node.getParent() ? getName(node) : m_names.getNameGivenParent(node, parent);
		}
	}

	private final List<IPathSegment> m_segments;

	/** The path of the node from below its root, its names as the provider gives them. */
	public PathObject(final MessageFieldNode node, final NameProvider names) {
		final List<IPathSegment> segments = new ArrayList<>();
		for (MessageFieldNode n = node; n != null && n.getParent() != null; n = n.getParent()) {
			segments.add(com.talnoro.a3.path.PathObject.visitNode(n, names));
		}
		Collections.reverse(segments);
		m_segments = segments;
	}

	/** @return a provider that names nodes as the given one does, remembering each node's name */
	public static SiblingNameProvider caching(final NameProvider names) {
		return new SiblingNameProvider(names);
	}

	/** @return the path as text: {@code /} before each segment, {@code [n]} after an occurrence past the first */
	public String getFullPath() {
		return "/" + PathBuilder.asString(m_segments); //$NON-NLS-1$
	}
}
