/*
 * Gives one subscriber its own queue on a shared fan-out source, which the constructor registers
 * it with. Each read hands this queue and the wait limit to the source's processMessage, so the
 * source picks the message. Closed state and the underlying subscribe queue both come from the
 * source, so every member queue on one source reports the same values.
 */
package com.talnoro.ghTester.runtime.messaging.providers.basic;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.ghTester.runtime.messaging.providers.A3ErrorMessageFailureException;
import com.talnoro.ghTester.runtime.messaging.providers.A3ErrorMessageHandler;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProvider;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderUtils;
import com.talnoro.ghTester.runtime.messaging.providers.InterruptedByPeerException;
import com.talnoro.ghTester.runtime.messaging.providers.UnderlyingQueueAccess;
import com.talnoro.utils.Wait;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.LinkedBlockingQueue;

class FanOutQueueMessageProvider extends LinkedBlockingQueue<A3Message> implements A3MessageProvider, UnderlyingQueueAccess{

	A3MessageQueueFanOut m_src;

	public FanOutQueueMessageProvider(A3MessageQueueFanOut src){
		m_src = src;
		 // This queue joins the source's member queues when it is built, before any getNext call
		 // on it.
		 src.addMemberQueue(this);
	}

	@Override
	public A3Message getNext( Wait maxWait ) throws InterruptedException,
			InterruptedByPeerException {
		try {
			// The source may fail with BrokenBarrierException, which this method does not declare.
			// It is rethrown as InterruptedByPeerException with the original message and cause
			// kept.
			return m_src.processMessage(this , maxWait);
		} catch (BrokenBarrierException bbe) {
			throw new InterruptedByPeerException(bbe.getMessage(), bbe);
		}
	}

	@Override
	public A3Message getNext( Wait maxWait, A3ErrorMessageHandler errorMessageHandler ) throws InterruptedException,
			InterruptedByPeerException,
			A3ErrorMessageFailureException {
		// The error-handler variant goes through the shared utility with this provider, not
		// straight to the source.
		return A3MessageProviderUtils.getNext( this, maxWait, errorMessageHandler );
	}

	@Override
	public boolean isClosed() {
		return m_src.isClosed();
	}

	@Override
	public A3SubscribeQueue getUnderlyingQueue() {
		return m_src.getSrcQueue();
	}
}
