/*
 * Keeps one A3MessageQueueMultiplexer per A3SubscribeQueue, created on first request by
 * getMultiplexer, and passes lifecycle calls on to every multiplexer it holds. enter resets each
 * multiplexer's member queues, leave stops their waiters, removeInterest forwards a provider's
 * removal, and dispose disposes them and empties the map. Every access to the map is synchronized
 * on the map itself, so these calls may come from different threads.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3utils.A3SubscribeQueue;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Each instance manages a list of {@link A3MessageQueueMultiplexer} instances
 * and routes calls between client and multiplexer. 
 */
public class SubscriberContext {

	/**
	 * Keyed by subscribe queue; the map object is also the lock for every read and change.
	 */
	private final HashMap<A3SubscribeQueue, A3MessageQueueMultiplexer> m_multiplexers = new HashMap<A3SubscribeQueue, A3MessageQueueMultiplexer>();

	/**
	 * Asks every multiplexer to drop the provider, because the context does not record which
	 * multiplexer a provider belongs to.
	 */
	public void removeInterest(A3MessageProvider provider) {
	
		synchronized (m_multiplexers) {
			for (Iterator<A3MessageQueueMultiplexer> it = m_multiplexers.values()
					.iterator(); it.hasNext();) {
				A3MessageQueueMultiplexer mp = it.next();
	
				mp.removeInterest(provider);
			}
		}
	
	}

	public void dispose() {
	
		synchronized (m_multiplexers) {
			for (Iterator<A3MessageQueueMultiplexer> it = m_multiplexers.values()
					.iterator(); it.hasNext();) {
				it.next().dispose();
				// Removing through the iterator empties the map, so a later getMultiplexer for the
				// same queue builds a fresh multiplexer instead of returning a disposed one.
				it.remove();
			}
		}
	
	}

	public void enter() {
		// Initialise state of Multiplexers
	
		synchronized (m_multiplexers) {
			for (Iterator<A3MessageQueueMultiplexer> it = m_multiplexers.values()
					.iterator(); it.hasNext();) {
				A3MessageQueueMultiplexer mp = it.next();
				mp.resetMemberQueues();
			}
		}
	
	}

	public void leave() {
		// Ensure that any blocked calls to processMessage() return.
	
		synchronized (m_multiplexers) {
			for (Iterator<A3MessageQueueMultiplexer> it = m_multiplexers.values()
					.iterator(); it.hasNext();) {
				A3MessageQueueMultiplexer mp = it.next();
				mp.stopWaiters();
			}
		}
	
	}

	/**
	 * Doing the lookup and the put under one lock means two threads asking for the same queue
	 * always receive the same instance.
	 */
	public A3MessageQueueMultiplexer getMultiplexer(A3SubscribeQueue queue) {
	
		A3MessageQueueMultiplexer ret = null;
	
		synchronized (m_multiplexers) {
	
			ret = m_multiplexers.get(queue);
	
			if (ret == null) {
				ret = new A3MessageQueueMultiplexer(queue);
				m_multiplexers.put(queue, ret);
			}
		}
	
		return ret;
	}

}
