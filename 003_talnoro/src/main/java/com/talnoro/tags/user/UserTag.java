/*
 * Wraps a named tag whose execution scope and data-model flags are read from the shared properties
 * of the descriptor it gets through its factory.
 */
package com.talnoro.tags.user;

import com.talnoro.tags.DefaultTag;
import com.talnoro.tags.UserTagConstants;

/** A tag that the user declares and that tests write. */
public class UserTag extends DefaultTag {

	public UserTag(final String name, final UserTagFactory factory) {
		super(name, factory);
	}

	@Override
	public UserTagDescriptor getDescriptor() {
		return (UserTagDescriptor) super.getDescriptor();
	}

	public boolean isExecutionScope() {
		return getDescriptor().getTagProperties().isSet(UserTagConstants.EXECUTION_SCOPE);
	}

	public boolean isDataModel() {
		// Either the name test or the DATA_MODEL property makes the tag a data model tag.
		return UserTagConstants.isDataModelTag(getName()) || getDescriptor().getTagProperties().isSet(UserTagConstants.DATA_MODEL);
	}
}
