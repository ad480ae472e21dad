/*
 * Finds where a merged message's member groups diverge.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import java.util.Collection;

interface MessageSplitStrategy {
	public Collection<SplitPoint> getSplitPoints(MessageSplit mergedMessageGroup);
}
