package com.talnoro.a3.a3GUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathNode;

/**
 * The path of a field as it is shown to the user and kept in settings: the names from the root
 * down, joined by '/', each with "[n]" when it is the n-th (from 0) of its siblings of that name.
 * For example "order/item[1]/price".
 */
public final class MessageFieldNodePath {

	private MessageFieldNodePath() {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String getDisplayPath(PathNode node) {
		final List<IPathSegment> segments = new ArrayList<IPathSegment>();
		for (PathNode current = node; current != null; current = current.getParent()) {
			int occurrence = 0;
			if (current.getParent() != null) {
				for (final Object sibling : current.getParent().getChildren()) {
					if (sibling == current) {
						break;
					}
					if (Objects.equals(((PathNode) sibling).getName(), current.getName())) {
						occurrence++;
					}
				}
			}
			segments.add(0, X_segment(current.getName(), occurrence));
		}
		return PathBuilder.asString(segments);
	}

	/**
	 * @return the field of the message at a display path, or null when the message has none
	 */
	public static <T extends PathNode<T>> T getFromDisplayPath(T root, String displayPath) {
		if (root == null || displayPath == null) {
			return null;
		}
		final List<IPathSegment> segments = PathBuilder.valueOf(displayPath);
		if (segments.isEmpty() || !Objects.equals(segments.get(0).name(), root.getName())) {
			return null;
		}
		T node = root;
		for (final IPathSegment segment : segments.subList(1, segments.size())) {
			T found = null;
			int occurrence = segment.occurrence();
			for (final T child : node.getChildren()) {
				if (Objects.equals(child.getName(), segment.name()) && occurrence-- == 0) {
					found = child;
					break;
				}
			}
			if (found == null) {
				return null;
			}
			node = found;
		}
		return node;
	}

	private static IPathSegment X_segment(final String name, final int occurrence) {
		return new IPathSegment() {
			public String name() {
				return name;
			}

			public Integer occurrence() {
				return occurrence;
			}

			public boolean isUnique() {
				return true;
			}
		};
	}
}
