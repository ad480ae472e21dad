package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3ErrorMessage;
import com.talnoro.utils.Wait;

/**
 * An A3MessageProvider provides a source of A3Messages.
 * 
 */
public interface A3MessageProvider {

    /**
     * Indicate if the underlying message stream has been closed, whereby no more messages will arrive
     * @return True is the message stream has been closed and no more messages will be delivered.
     */
    boolean isClosed();
    
    /**
     * Request the next message for up to the specified amount of time provided.
     * @param maxWait The maximum duration to wait for, if no message is available by then, null will be returned.
     * @return An A3Message, or null if no next message arrives within the time frame requested.
     * @throws InterruptedException
     * @throws InterruptedByPeerException
     */
    A3Message getNext(Wait maxWait) throws InterruptedException, InterruptedByPeerException;

    /**
     * Request the next message for up to the specified amount of time provided.
     * @param maxWait The maximum duration to wait for, if no message is available by then, null will be returned.
     * @param errorHandler An error handler for handling any An A3ErrorMessage(s) that arrive. If the error handler
     *             signals if the message is fatal, then a fatal error exception will be thrown.
     * @return An A3Message, or null if no next message arrives within the time frame requested.
     * @throws InterruptedException
     * @throws InterruptedByPeerException
     * @throws A3ErrorMessageFailureException 
     */
    A3Message getNext(Wait maxWait, A3ErrorMessageHandler errorHandler) throws InterruptedException, 
                                                                               InterruptedByPeerException,
                                                                               A3ErrorMessageFailureException;
    
    /**
     * Carries the underlying cause. getNext declares it alongside InterruptedException.
     */
    public static class InterruptedByPeerException extends Exception {
        public InterruptedByPeerException(String message, Throwable cause) {
            super(message, cause);
        }
    }
    
    /**
     * Receives each A3ErrorMessage taken from the stream. In A3MessageProviderFactory.getNext,
     * throwing ends the call; returning normally drops the error and keeps waiting.
     */
    public interface A3ErrorMessageHandler {
        void onErrorMessage(A3ErrorMessage error) throws A3ErrorMessageFailureException;
    }
    
    /**
     * Raised by an A3ErrorMessageHandler to mark an error message as fatal. It propagates out of
     * getNext to the caller.
     */
    public static class A3ErrorMessageFailureException extends Exception {
        public A3ErrorMessageFailureException(final String message) {
            super(message);
        }
    }
}
