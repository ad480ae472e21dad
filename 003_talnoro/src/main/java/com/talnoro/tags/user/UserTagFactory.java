/*
 * Makes UserTag instances that point back to this factory and share its one descriptor, so the
 * properties passed to create govern every tag it makes.
 */
package com.talnoro.tags.user;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagProperties;
import com.talnoro.tags.TagType;

/** Creates user tags that share one set of properties. */
public class UserTagFactory implements TagFactory {

	private final UserTagDescriptor m_descriptor;

	private UserTagFactory(final UserTagDescriptor descriptor) {
		m_descriptor = descriptor;
	}

	/**
	 * A null properties value still works, because the descriptor substitutes an empty
	 * TagProperties.
	 */
	public static TagFactory create(final TagProperties properties) {
		return new UserTagFactory(new UserTagDescriptor("User tag", UserTagUtils.USER_TAG_ICON, properties)); //$NON-NLS-1$
	}

	@Override
	public Tag createTag(final String name) {
		return new UserTag(name, this);
	}

	@Override
	public TagType getType() {
		return TagType.USER;
	}

	@Override
	public UserTagDescriptor getDescriptor() {
		return m_descriptor;
	}
}
