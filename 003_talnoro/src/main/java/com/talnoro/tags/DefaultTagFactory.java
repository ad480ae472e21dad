/*
 * Pairs one tag type with one descriptor, and makes tags by handing the requested name and this
 * factory to DefaultTag.
 */
package com.talnoro.tags;

/** Creates plain value tags of the given type and descriptor. */
public class DefaultTagFactory implements TagFactory {

	private final TagType m_type;
	private final TagDescriptor m_descriptor;

	public DefaultTagFactory(final TagType type, final TagDescriptor descriptor) {
		m_type = type;
		m_descriptor = descriptor;
	}

	@Override
	public Tag createTag(final String name) {
		// Each call builds a new tag; nothing is cached, and duplicate names are not checked.
		return new DefaultTag(name, this);
	}

	@Override
	public TagType getType() {
		return m_type;
	}

	@Override
	public TagDescriptor getDescriptor() {
		return m_descriptor;
	}
}
