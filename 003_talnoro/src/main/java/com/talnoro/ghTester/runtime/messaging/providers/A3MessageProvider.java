package com.talnoro.ghTester.runtime.messaging.providers;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.utils.Wait;

/**
 * An object that provides messages to consumers.
 */
public interface A3MessageProvider {
    
    /**
     * The shown implementations delegate this to their queue or wrapped provider. A provider that
     * is not closed can still return null from getNext when maxWait runs out.
     */
    boolean isClosed();
    
	/**
	 * Returns the next available A3Message, blocking
	 * for upto maxWait if there is no message available.
	 * 
	 * @param maxWait  maximum time to wait for a message.
	 *
	 * @return the next available message
	 * @throws InterruptedException    while waiting for the message to arrive.
	 * @throws InterruptedByPeerException 
	 */
    A3Message getNext(Wait maxWait) throws InterruptedException, InterruptedByPeerException;
    
    /**
     * As getNext(), but if the message is an A3ErrorMessage,
     * this method delegates to the specified error message handler.
     */
    public A3Message getNext(Wait maxWait, A3ErrorMessageHandler errorMessageHandler) 
    	throws 
    		InterruptedException, 
    		InterruptedByPeerException,
    		A3ErrorMessageFailureException;
    
}
