package com.talnoro.a3.path;

import java.util.List;

/**
 * The parts of a message at which a path starts: the first segment of a path names the part.
 */
public enum PathRoots {
	HEADER("header"), BODY("body");

	private final IPathSegment m_segment;

	PathRoots(final String name) {
		m_segment = new PathSegment(name, 0);
	}

	/** @return true when the path starts at this part */
	public boolean isStartOf(final List<? extends IPathSegment> path) {
		return path != null && !path.isEmpty() && m_segment.name().equals(path.get(0).name());
	}

	/** @return the first segment of the paths that start at this part */
	IPathSegment segment() {
		return m_segment;
	}
}
