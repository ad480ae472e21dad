/*
 * Wraps the merged transaction in a MessageList once, at construction, and returns that same list
 * on every getMessages call.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.Message;

import java.util.List;

final class TransactionToSplitImpl implements TransactionToSplit {

    private final MessageList messageList;

    TransactionToSplitImpl(List<Message> mergedTransaction) {
        this.messageList = new MessageList(mergedTransaction);
    }

    @Override
    public List<MessageSplit> getMessages() {
        return messageList;
    }
}
