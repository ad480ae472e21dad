package com.talnoro.tags;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Raised when a tag that is named in a store lookup or in a tagged string is not in the store.
 * It is unchecked: stores and replacers are called from code that declares nothing.
 */
public class TagNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Set<String> m_missingTags;

	public TagNotFoundException(final String tagName) {
		this(Collections.singleton(tagName));
	}

	public TagNotFoundException(final Collection<String> missingTags) {
		super("Tag not found: " + String.join(", ", missingTags)); //$NON-NLS-1$ //$NON-NLS-2$
		m_missingTags = Collections.unmodifiableSet(new LinkedHashSet<String>(missingTags));
	}

	/** The names of the tags that were not found, in the order they were met. */
	public Set<String> getMissingTags() {
		return m_missingTags;
	}
}
