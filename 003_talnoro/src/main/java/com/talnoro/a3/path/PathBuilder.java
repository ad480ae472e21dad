package com.talnoro.a3.path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicate;

/**
 * Builds and converts paths into messages. A path is a list of {@link IPathSegment}s, the first
 * naming the part of the message ({@link PathRoots}); as text its segments are joined by {@code /}.
 * An instance changes the occurrences of a copy of a path: {@code new PathBuilder(path)
 * .replaceAllOccurrences(0).build()}.
 */
public class PathBuilder {

	/** Conditions on segments. */
	public enum Where implements Predicate<IPathSegment> {
		/** The segment stands for all fields of its name. */
		NotUnique {
			@Override
			public boolean apply(final IPathSegment segment) {
				return !segment.isUnique();
			}
		}
	}

	private final List<IPathSegment> m_path;

	public PathBuilder(final List<IPathSegment> path) {
		m_path = createCopy(path);
	}

	/** Makes every segment name the field at that occurrence. */
	public PathBuilder replaceAllOccurrences(final int occurrence) {
		for (int i = 0; i < m_path.size(); i++) {
			m_path.set(i, withOccurrence(m_path.get(i), occurrence));
		}
		return this;
	}

	/** Makes every segment that meets the condition stand for all fields of its name. */
	public PathBuilder allOccurrences(final Predicate<IPathSegment> condition) {
		for (int i = 0; i < m_path.size(); i++) {
			if (condition.apply(m_path.get(i))) {
				m_path.set(i, asWildcard(m_path.get(i)));
			}
		}
		return this;
	}

	public List<IPathSegment> build() {
		return createCopy(m_path);
	}

	/**
	 * @return the path of the node in the part of the message: the part, then the name of each
	 *         node below the part's own node down to the node, with its occurrence among the
	 *         siblings of that name
	 */
	public static <T extends PathNode<T>> List<IPathSegment> createPathFromNode(final PathRoots root, final T node) {
		final List<IPathSegment> path = new ArrayList<>();
		for (T current = node; current != null && current.getParent() != null; current = current.getParent()) {
			int occurrence = 0;
			for (final T sibling : current.getParent().getChildren()) {
				if (sibling == current) {
					break;
				}
				if (java.util.Objects.equals(sibling.getName(), current.getName())) {
					occurrence++;
				}
			}
			path.add(0, new PathSegment(current.getName(), occurrence));
		}
		path.add(0, root);
		return path;
	}

	/**
	 * @return the path of the node in the message that holds it, the root of the tree or the
	 *         content of the nearest expanded ancestor: the name of each node from the top node of
	 *         that message down to the node, with its occurrence among the siblings of that name
	 */
	public static List<IPathSegment> createPathFromNodeToExpandedRoot(final MessageFieldNode node) {
		final List<IPathSegment> path = new ArrayList<>();
		for (MessageFieldNode current = node; current != null && current.getParent() != null; current = current.getParent()) {
			int occurrence = 0;
			for (final MessageFieldNode sibling : current.getParent().getChildren()) {
				if (sibling == current) {
					break;
				}
				if (java.util.Objects.equals(sibling.getName(), current.getName())) {
					occurrence++;
				}
			}
			path.add(0, new PathSegment(current.getName(), occurrence));
			if (current.getParent().isExpanded()) {
				break;
			}
		}
		return path;
	}

	/** @return the segment for all fields of its name */
	public static IPathSegment asWildcard(final IPathSegment segment) {
		return withOccurrence(segment, PathSegment.ALL);
	}

	/** @return the segment for the field of its name at that occurrence; a part of the message stays as it is */
	public static IPathSegment withOccurrence(final IPathSegment segment, final int occurrence) {
		if (segment instanceof PathRoots) {
			return segment;
		}
		return new PathSegment(segment.name(), occurrence);
	}

	public static List<IPathSegment> createCopy(final List<IPathSegment> path) {
		return new ArrayList<>(path);
	}

	/** @return the path without its first segment, the part of the message */
	public static List<IPathSegment> withoutRoot(final List<IPathSegment> path) {
		return path.isEmpty() ? new ArrayList<>() : new ArrayList<>(path.subList(1, path.size()));
	}

	/**
	 * @return one path for each group of paths that differ only in occurrences, with the node of
	 *         the first path of the group: segments whose occurrences differ within the group stand
	 *         for all occurrences
	 */
	public static <T> Collection<PairValue<List<IPathSegment>, T>> getMinimalPathSet(final Collection<PairValue<List<IPathSegment>, T>> paths) {
		final Map<List<IPathSegment>, List<PairValue<List<IPathSegment>, T>>> groups = new LinkedHashMap<>();
		for (final PairValue<List<IPathSegment>, T> path : paths) {
			groups.computeIfAbsent(new PathBuilder(path.getFirst()).replaceAllOccurrences(0).build(), k -> new ArrayList<>()).add(path);
		}
		final List<PairValue<List<IPathSegment>, T>> result = new ArrayList<>();
		for (final List<PairValue<List<IPathSegment>, T>> group : groups.values()) {
			final List<IPathSegment> minimal = createCopy(group.get(0).getFirst());
			for (final PairValue<List<IPathSegment>, T> other : group) {
				for (int i = 0; i < minimal.size(); i++) {
					if (!java.util.Objects.equals(minimal.get(i).occurrence(), other.getFirst().get(i).occurrence())) {
						minimal.set(i, asWildcard(minimal.get(i)));
					}
				}
			}
			result.add(PairValue.of(minimal, group.get(0).getSecond()));
		}
		return result;
	}

	/** @return the path without its last segment */
	public static List<IPathSegment> removeLastSegment(final List<IPathSegment> path) {
		return path.isEmpty() ? path : path.subList(0, path.size() - 1);
	}

	/** @return true when the name is a number, as the fields of a list are named */
	public static boolean isNumber(final String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (!Character.isDigit(name.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** @return the paths and every path that leads to one of them, the roots included */
	public static Set<List<IPathSegment>> getPathSetWithAllAncestors(final Set<List<IPathSegment>> paths) {
		final Set<List<IPathSegment>> result = new LinkedHashSet<>();
		for (final List<IPathSegment> path : paths) {
			for (int i = 1; i <= path.size(); i++) {
				result.add(new ArrayList<>(path.subList(0, i)));
			}
		}
		return result;
	}

	/** @return the path as text: its segments joined by {@code /} */
	public static String asString(final Collection<? extends IPathSegment> path) {
		final StringBuilder sb = new StringBuilder();
		for (final IPathSegment segment : path) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(segment instanceof PathSegment || segment instanceof PathRoots ? segment
					: new PathSegment(segment.name(), segment.isUnique() && segment.occurrence() != null ? segment.occurrence() : PathSegment.ALL));
		}
		return sb.toString();
	}

	/** Appends the path for display: without the part of the message, names only, joined by {@code /}. */
	public static void asShortDisplayString(final StringBuilder sb, final List<IPathSegment> path) {
		final List<IPathSegment> shown = withoutRoot(path);
		for (int i = 0; i < shown.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(shown.get(i).name());
		}
	}

	/** @return the path that {@link #asString(Collection)} wrote; a first segment that names a part is that {@link PathRoots} */
	public static List<IPathSegment> valueOf(final String text) {
		final List<IPathSegment> path = new ArrayList<>();
		if (text == null || text.isEmpty()) {
			return path;
		}
		StringBuilder name = new StringBuilder();
		int occurrence = 0;
		boolean indexed = false;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				name.append(text.charAt(++i));
			} else if (c == '[') {
				final int end = text.indexOf(']', i);
				final String index = text.substring(i + 1, end);
				occurrence = "*".equals(index) ? PathSegment.ALL : Integer.parseInt(index);
				indexed = true;
				i = end;
			} else if (c == '/') {
				path.add(segment(path.isEmpty(), name.toString(), occurrence, indexed));
				name = new StringBuilder();
				occurrence = 0;
				indexed = false;
			} else {
				name.append(c);
			}
		}
		path.add(segment(path.isEmpty(), name.toString(), occurrence, indexed));
		return path;
	}

	private static IPathSegment segment(final boolean first, final String name, final int occurrence, final boolean indexed) {
		if (first && !indexed) {
			for (final PathRoots root : PathRoots.values()) {
				if (root.name().equals(name)) {
					return root;
				}
			}
		}
		return new PathSegment(name, occurrence);
	}
}
