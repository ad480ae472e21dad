package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.ActionDefinition;

/**
 * Define an interface for objects which represent a source of information for the
 * message comparison dialog.
 *
 */
public interface ComparatorDataSource<T extends ActionDefinition> {
    /**
     * Get the received data.
     * @return the received data.
     */
    Envelope<MessageFieldNode> getReceived();
    
    /**
     * Get the expected handler.
     * 
     * @return the expected handler
     */
    ExpectedHandler<T> getExpectedHandler();
}
