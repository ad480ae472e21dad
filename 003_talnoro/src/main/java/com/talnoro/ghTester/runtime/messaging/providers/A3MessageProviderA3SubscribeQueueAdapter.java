/*
 * Adapts an A3SubscribeQueue into an A3MessageProvider by passing itself as the queue's processor.
 * getNext clears m_currentMessage and hands control to the queue's process call, then returns
 * whatever doProcess stored. The two methods share only that field, so getNext returns null when
 * no doProcess call happened within the wait.
 */
package com.talnoro.ghTester.runtime.messaging.providers;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.utils.SubscribeQueue;
import com.talnoro.utils.Wait;

/**
 * An A3SubscribeQueue adapted to an A3MessageProvider
 */
public class A3MessageProviderA3SubscribeQueueAdapter implements A3MessageProvider, SubscribeQueue.Processor, UnderlyingQueueAccess {
	
	private final A3SubscribeQueue m_underlyingQueue;
	/**
	 * Set by doProcess during a process call; it only means something between the reset and the
	 * return in getNext.
	 */
	private A3Message m_currentMessage;
	
	public A3MessageProviderA3SubscribeQueueAdapter(A3SubscribeQueue queue) {
		m_underlyingQueue = queue;
	}
	
	@Override
	public A3SubscribeQueue getUnderlyingQueue() {
		return m_underlyingQueue;
	}
	
	@Override
	public A3Message getNext(Wait maxWait)
	throws InterruptedException {
		m_currentMessage = null;
		m_underlyingQueue.process(maxWait, this);
		return m_currentMessage;
	}
	
	@Override
    public A3Message getNext(Wait maxWait, A3ErrorMessageHandler errorMessageHandler) 
		throws 
			InterruptedException, 
			InterruptedByPeerException, 
			A3ErrorMessageFailureException {
		return A3MessageProviderUtils.getNext(this, maxWait, errorMessageHandler);
	}
	
	@Override
    public boolean isClosed() {
    	return m_underlyingQueue.isClosed();
    }
	
	@Override
	public boolean doProcess(Object message) {
		m_currentMessage = (A3Message) message;
		return true;
	}

}
