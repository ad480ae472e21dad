/*
 * Shares one source queue among several readers, each owning a BlockingQueue. A reader whose own
 * queue is empty pulls the next message from the source. doProcess then appends that message to a
 * history list and to every member queue, so the other readers later take it from their own
 * queues. A CyclicBarrier built by resetMemberQueues, with one party per member, holds readers at
 * the start of processMessage until all have arrived. Dummy waiters stand in for parties that lost
 * interest.
 */
package com.talnoro.ghTester.runtime.messaging.providers.basic;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProvider;
import com.talnoro.utils.SubscribeQueue;
import com.talnoro.utils.Wait;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class A3MessageQueueFanOut implements SubscribeQueue.Processor {
	
	private volatile CyclicBarrierWithDummyWaiters m_processBarrier = null;
	
	private final A3SubscribeQueue m_srcQueue; 
	private final ConcurrentLinkedQueue<BlockingQueue<A3Message>> m_memberQueues; 
	/**
	 * Every message since the last clear, replayed into queues that join later so they see the
	 * same sequence.
	 */
	private final List<A3Message> m_messageHistory = new ArrayList<A3Message>();
	
	public A3MessageQueueFanOut(A3SubscribeQueue queue) {
		m_srcQueue = queue;
		m_memberQueues = new ConcurrentLinkedQueue<BlockingQueue<A3Message>>();
	}
	
	public A3SubscribeQueue getSrcQueue() {
		return m_srcQueue;
	}
	
	public synchronized void dispose() {
		if (m_processBarrier != null) {
			m_processBarrier.dispose();
			m_processBarrier = null;
		}
		X_clearAllMemberQueues();
	}
	
	public void addMemberQueue(BlockingQueue<A3Message> queue) {
		// we synchronize on the m_memberQueues object so that 
		// the message history is added under the same lock that
		// doProcess uses to deliver new messages
		
		synchronized (m_memberQueues) {
			m_memberQueues.add(queue);
			queue.addAll(m_messageHistory);
		}
	}
	
	private final Object m_queueReadLock  = new Object();
	
	public A3Message processMessage(BlockingQueue<A3Message> requestor, Wait maxWait) throws InterruptedException, BrokenBarrierException {
		
		if (m_processBarrier != null) {
			X_waitOnProcessBarrier(maxWait);
		}
		
		// Only one reader fetches at a time, so a message pulled by one is already in the others'
		// queues before they check size().
		synchronized(m_queueReadLock) {
			
			// only one reader at a time takes from its member queue
			// or fetches from the source queue
			
			if (requestor.size() > 0) {
				
				if (maxWait.isForever()) {
					return requestor.take();
				} 
				
				long remaining = maxWait.remaining();
				if(remaining > 0) {
					return requestor.poll(remaining, TimeUnit.MILLISECONDS);
				}
				
				return requestor.poll();
			}
			
			// nothing in the member queue, so get the next message
			// from the source queue
			
			CyclicBarrierWithDummyWaiters barrier = m_processBarrier;
			// Reset breaks the current barrier generation and restarts dummy waiters, so readers
			// still waiting get BrokenBarrierException.
			if (barrier != null) {
				barrier.reset();
			}

			m_srcQueue.process(maxWait, this);
			// doProcess has already added any fetched message to this queue, so a zero-time poll
			// returns it, or null if the source gave nothing in time.
			return requestor.poll(0, TimeUnit.MICROSECONDS);	
		}
		
	}
	
	public synchronized void removeInterest(A3MessageProvider provider) {
		
		if (m_processBarrier == null) {
			return;
		}
		
		synchronized (m_memberQueues) {
			if (m_memberQueues.contains(provider)) {
				m_processBarrier.addDisinterestedParty();
			}
		}
		
	}

	public synchronized void resetMemberQueues() {
		stopWaiters();
		// For example, with three member queues the barrier needs three arrivals, so no reader
		// proceeds until all three call processMessage or dummy waiters fill the gap.
		m_processBarrier = new CyclicBarrierWithDummyWaiters(m_memberQueues.size());
		X_clearAllMemberQueues();
	}
	
	public synchronized void stopWaiters() {
		if (m_processBarrier != null) {
	    	m_processBarrier.dispose();
			m_processBarrier = null;
		}
	}
	
	
	public boolean doProcess(Object msg) {
		
		// Same lock as addMemberQueue, so a joining queue receives each message exactly once,
		// either from history or from this loop.
		synchronized(m_memberQueues) {
			
			m_messageHistory.add((A3Message)msg);
			for (BlockingQueue<A3Message> q : m_memberQueues) {
				q.add((A3Message)msg);
			}
		}
		return true;
	}

	
	public boolean isClosed() {
		return m_srcQueue.isClosed();
	}

	private void X_clearAllMemberQueues() {
		
		synchronized(m_memberQueues) {
			m_messageHistory.clear();
			for (BlockingQueue<A3Message> q : m_memberQueues) {
				q.clear();
			}
		}
		
	}

	private void X_waitOnProcessBarrier(Wait maxWait) throws InterruptedException, BrokenBarrierException {
		CyclicBarrierWithDummyWaiters barrier = m_processBarrier;
		if (barrier == null) {
			return;
		}
		try {
			if (maxWait.isForever()) {
				barrier.await();
			} else {
				long remaining = maxWait.remaining();
				if(remaining > 0) {
					// Under CyclicBarrier rules, a timed-out await also breaks the barrier for the
					// other waiters.
					barrier.await(remaining, TimeUnit.MILLISECONDS);
				}
			}
		} catch (TimeoutException e) {
			// on timeout the caller carries on without waiting any longer
		}
	}

	
}
