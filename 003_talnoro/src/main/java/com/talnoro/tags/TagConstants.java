/*
 * Builds the shared descriptor and factory constants once, when the class loads. Both descriptors
 * are marked not editable; the system descriptor has priority 1 and the environment descriptor
 * priority 2.
 */
package com.talnoro.tags;

import com.talnoro.utils.GeneralUtils;

/** The descriptor and factory of environment tags. */
public final class TagConstants {

	public static final TagDescriptor ENVIRONMENT_TAG_DESCRIPTOR = new DefaultTagDescriptor("Environment tag", //$NON-NLS-1$
			GeneralUtils.getIcon("com/talnoro/ghTester/images/environment.gif"), 2, false); //$NON-NLS-1$

	/**
	 * This factory's getType gives ENVIRONMENT, and its getDescriptor gives the descriptor above.
	 */
	public static final TagFactory ENVIRONMENT_TAG_FACTORY = new DefaultTagFactory(TagType.ENVIRONMENT, ENVIRONMENT_TAG_DESCRIPTOR);

	public static final TagDescriptor SYSTEM_TAG_DESCRIPTOR = new DefaultTagDescriptor("System tag", //$NON-NLS-1$
			GeneralUtils.getIcon("com/talnoro/ghTester/images/system_tag.gif"), 1, false); //$NON-NLS-1$

	private TagConstants() {
	}
}
