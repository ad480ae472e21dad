package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.utils.Wait;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @see A3MessageQueueMultiplexer
 */
class MultiplexedQueueMessageProvider
	extends LinkedBlockingQueue<A3Message>
	implements A3MessageProvider {

	/**
	 * The container of this message queue. 
	 */
	A3MessageQueueMultiplexer m_src;

	/**
	 * Registering in the constructor makes every instance a member queue of its multiplexer from
	 * creation on.
	 */
	public MultiplexedQueueMessageProvider(A3MessageQueueMultiplexer src) {
		m_src = src;
		src.addMemberQueue(this);
	}

	@Override
	public A3Message getNext(Wait maxWait)
		throws InterruptedException, InterruptedByPeerException {
		try {
			// Reads go through the multiplexer, which is passed this queue, rather than through
			// this queue's own take or poll methods.
			return m_src.processMessage(this, maxWait);
		} catch (BrokenBarrierException bbe) {
			// If the waiters are stopped during a blocking call to
			// processMessage(), the messages waiting on the barrier
			// will get a barrier broken exception.
			// We will treat this as if the wait failed.
			throw new InterruptedByPeerException(bbe.getMessage(), bbe);
		}
	}

  @Override
  public A3Message getNext(Wait inMaxWait, A3ErrorMessageHandler inErrorMessageHandler) throws InterruptedException, InterruptedByPeerException, A3ErrorMessageFailureException {
    return A3MessageProviderFactory.getNext(this, inMaxWait, inErrorMessageHandler);
  }

	@Override
	public boolean isClosed() {
		// Closed state belongs to the container, so all member queues of one multiplexer report
		// closed together.
		return m_src.isClosed();
	}

}
