/*
 * One merged message, together with the recorded items it was merged from and the points where its
 * member groups diverge.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.Message;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;

import java.util.Collection;
import java.util.List;

/**
 * A merged message with a set of split paths
 *
 */
interface MessageSplit {
	public Message getMergeResult();
	public List<RecordingStudioWizardItem> getMergeSources();
	public Collection<SplitPoint> getSplitPoints();
}
