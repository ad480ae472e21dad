/*
 * Presents a list of merged messages as a read-only list of MessageSplit views, with the same size
 * as the backing list.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.Message;

import java.util.AbstractList;
import java.util.List;

class MessageList extends AbstractList<MessageSplit> {

	private final List<Message> mergedMessages;

	public MessageList(List<Message> mergedMessages) {
		this.mergedMessages = mergedMessages;

	}

	@Override
	public MessageSplit get(int index) {
		// Each call makes a fresh wrapper, and MessageSplitImpl does not override equals, so
		// repeated gets of one index are not equal.
		return new MessageSplitImpl(mergedMessages.get(index));
	}

	@Override
	public int size() {
		return mergedMessages.size();
	}
}
