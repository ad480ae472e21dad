/*
 * Adapts one A3SubscribeQueue to the A3MessageProvider interface. getNext clears m_currentMessage
 * and asks the queue to process for up to maxWait, passing this object as the processor. doProcess
 * stores whatever message the queue hands over, and getNext returns that message, or null if none
 * arrived. The error-handling overload delegates to the factory's static loop, which calls back
 * into the plain getNext.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.utils.SubscribeQueue;
import com.talnoro.utils.Wait;

class A3MessageProviderA3SubscribeQueueAdapter implements A3MessageProvider, SubscribeQueue.Processor {

    private final A3SubscribeQueue m_underlyingQueue;
    /**
     * The only state shared between getNext and doProcess for the call in progress.
     */
    private A3Message m_currentMessage;

    public A3MessageProviderA3SubscribeQueueAdapter(A3SubscribeQueue underlyingQueue) {
        this.m_underlyingQueue = underlyingQueue;
    }
    
    A3SubscribeQueue getUnderlyingQueue() {
        return m_underlyingQueue;
    }

    public A3Message getNext(Wait maxWait) throws InterruptedException {
        // Cleared first so that a call in which no message is processed returns null rather than
        // the previous message.
        m_currentMessage = null;
        m_underlyingQueue.process(maxWait, this);
        return m_currentMessage;
    }
    
    @Override
    public A3Message getNext(final Wait maxWait, final A3ErrorMessageHandler errorMessageHandler) throws InterruptedException, 
                                                                                                         InterruptedByPeerException, 
                                                                                                         A3ErrorMessageFailureException {        
        // Repeats the plain getNext, passing each error message to the handler, until a non-error
        // result or the wait runs out.
        return A3MessageProviderFactory.getNext(this, maxWait, errorMessageHandler);
    }

    public boolean isClosed() {
        return m_underlyingQueue.isClosed();
    }

    /**
     * Called by the underlying queue with a message, which must be an A3Message. It keeps the last
     * message it is given for getNext to return.
     */
    public boolean doProcess(Object message) {
        m_currentMessage = (A3Message)message;
        return true;
    }


}
