/*
 * Makes paths that cannot be changed, from a copy of a list of segments. The short form and the
 * tool tip text are built from each segment's name and position. Two paths are equal when their
 * tool tip texts match.
 */
package com.talnoro.rule;

import com.talnoro.a3.path.IPathSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Makes paths. */
public final class Paths {

	private Paths() {
	}

	public static Path createPath(final List<IPathSegment> segments) {
		// Copied, so later changes to the caller's list do not change this path.
		final List<IPathSegment> copy = Collections.unmodifiableList(new ArrayList<IPathSegment>(segments));
		return new Path() {
			@Override
			public List<IPathSegment> getSegments() {
				return copy;
			}

			@Override
			public String getShortForm() {
				return copy.isEmpty() ? "" : text(copy.get(copy.size() - 1));
			}

			@Override
			public String getToolTipText() {
				final StringBuilder sb = new StringBuilder();
				for (final IPathSegment segment : copy) {
					sb.append('/').append(text(segment));
				}
				return sb.toString();
			}

			@Override
			public boolean equals(final Object obj) {
				// Equal to any Path with the same text, not only one made here, so different
				// segment objects that print alike count as equal.
				return obj instanceof Path && getToolTipText().equals(((Path) obj).getToolTipText());
			}

			@Override
			public int hashCode() {
				return Objects.hashCode(getToolTipText());
			}

			@Override
			public String toString() {
				return getToolTipText();
			}
		};
	}

	/** Positions are shown from 1, and only for a segment that names one of several fields. */
	private static String text(final IPathSegment segment) {
		// Occurrences count from 0: a unique segment "line" with occurrence 1 shows "line[2]", and
		// with occurrence 0 it shows just "line".
		return segment.isUnique() && segment.occurrence() > 0 ? segment.name() + "[" + (segment.occurrence() + 1) + "]" : segment.name();
	}
}
