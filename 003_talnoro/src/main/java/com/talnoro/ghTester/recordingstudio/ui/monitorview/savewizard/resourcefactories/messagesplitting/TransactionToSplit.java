package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import java.util.List;

/**
 * Information and API for splitting a transaction
 *
 */
interface TransactionToSplit {
    /**
     * @return the list of messages to split, and context for splitting
     */
    List<MessageSplit> getMessages();

}
