/*
 * Holds the icon used for user tag descriptors and a ready-made descriptor for data model tags,
 * both built once when the class loads.
 */
package com.talnoro.tags.user;

import com.talnoro.tags.TagProperties;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.utils.GeneralUtils;

import javax.swing.Icon;

/** Shared descriptors of user tags. */
public final class UserTagUtils {

	static final Icon USER_TAG_ICON = GeneralUtils.getIcon("com/talnoro/ghTester/images/tags.gif"); //$NON-NLS-1$

	/** The descriptor of data model tags. */
	public static final UserTagDescriptor DATA_MODEL_DESCRIPTOR_TEMPLATE;

	static {
		// The properties are filled before the descriptor is built, so the template holds them
		// with DATA_MODEL set to true.
		final TagProperties properties = new TagProperties();
		properties.putProperty(UserTagConstants.DATA_MODEL, true);
		DATA_MODEL_DESCRIPTOR_TEMPLATE = new UserTagDescriptor("Data model tag", //$NON-NLS-1$
				GeneralUtils.getIcon("com/talnoro/ghTester/images/datamodel.gif"), properties); //$NON-NLS-1$
	}

	private UserTagUtils() {
	}
}
