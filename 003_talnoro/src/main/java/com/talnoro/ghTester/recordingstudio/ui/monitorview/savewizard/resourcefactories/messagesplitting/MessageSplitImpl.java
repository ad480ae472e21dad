/*
 * Implements MessageSplit over one merged message. Its sources are read straight from the message,
 * and split-point discovery is delegated to the SplitOnFirstExpandedNodesWithSameParent strategy.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.Message;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;

import java.util.Collection;
import java.util.List;

/**
 * Info about divergence
 *
 */
class MessageSplitImpl implements MessageSplit {

	private final Message mergeResult;

	public MessageSplitImpl(Message mergeResult) {
		this.mergeResult = mergeResult;
	}

	@Override
	public Message getMergeResult() {
		return mergeResult;
	}

	@Override
	public List<RecordingStudioWizardItem> getMergeSources() {
		return mergeResult.getSourceItems();
	}

	@Override
	public Collection<SplitPoint> getSplitPoints() {
		// Recomputed on each call and never cached here, so each caller that iterates again runs
		// the strategy again.
		return SplitOnFirstExpandedNodesWithSameParent.INSTANCE.getSplitPoints(this);
	}
}
