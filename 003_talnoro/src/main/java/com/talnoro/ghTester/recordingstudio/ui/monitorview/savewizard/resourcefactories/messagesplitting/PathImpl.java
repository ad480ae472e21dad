package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import com.talnoro.a3.path.IPathSegment;

import java.util.List;

class PathImpl implements Path {
	private final List<IPathSegment> path;

	/**
	 * Keeps the given list, not a copy, so changes to it alter this path.
	 */
	PathImpl(List<IPathSegment> path) {
		this.path = path;
	}

	@Override
	public List<IPathSegment> getSegments() {
		return path;
	}

	/**
	 * Paths with equal segments are equal, so split points found for several items share one path.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof PathImpl && path.equals(((PathImpl) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
