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

	@Override
	public String toString() {
		return path.toString();
	}
}
