package com.talnoro.schema.mapping;

import com.talnoro.a3.path.PathProvider;

/**
 * The hint that the content goes into a message of known shape: the paths of that message's nodes,
 * by which the expander places what it builds.
 */
public final class PathResolverExpanderHint implements ExpanderHint {

	private final PathProvider m_pathResolver;

	public PathResolverExpanderHint(final PathProvider pathResolver) {
		m_pathResolver = pathResolver;
	}

	public PathProvider getPathResolver() {
		return m_pathResolver;
	}

	/** @return this hint, which does not change */
	@Override
	public ExpanderHint toImmutable() {
		return this;
	}
}
