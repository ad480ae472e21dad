package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import java.util.Set;

/**
 * A unique set of groups that have a common divergence path.
 *
 */
interface Members {
	/**
	 * Implementations compare equal by this set, and the list equality checks in MessageSplitter
	 * rely on that.
	 */
	public Set<Integer> getGroupNumbers();
}
