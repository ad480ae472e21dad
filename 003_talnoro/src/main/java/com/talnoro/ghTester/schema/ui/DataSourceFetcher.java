package com.talnoro.ghTester.schema.ui;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Something that can be passed to the data panel to inspect the data when a message is received
 *
 */
interface DataSourceFetcher {

    /**
     * Receive a message from the source transport
     *
     * @param envelope
     */
    public void byteArrayContents(Envelope<MessageFieldNode> envelope);
}
