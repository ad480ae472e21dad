package com.talnoro.a3.path;

import java.util.List;

/**
 * The parts of a message at which a path starts: the first segment of a path is the part. Its
 * name is the constant's name; it has no occurrence.
 */
public enum PathRoots implements IPathSegment {
	HEADER, BODY;

	@Override
	public Integer occurrence() {
		return null;
	}

	@Override
	public boolean isUnique() {
		return true;
	}

	/** @return true when the path starts at this part */
	public boolean isStartOf(final List<? extends IPathSegment> path) {
		return path != null && !path.isEmpty() && name().equals(path.get(0).name());
	}
}
