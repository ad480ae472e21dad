package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Receives the modifications the user confirms; PreviewAction always passes isOverride as false.
 */
public interface MutableMessageModificationsStore {
	/**
	 * Add a modification to the store.
	 *
	 */
	void addModification(MessageFieldNode node, ExpansionProperties props, boolean isOverride);
}
