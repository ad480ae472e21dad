package com.talnoro.ghTester.runtime.messaging.providers;

import com.talnoro.a3.a3utils.A3SubscribeQueue;

/**
 * Provides access to an underlying queue.
 */
public interface UnderlyingQueueAccess {

	/**
	 * The adapter returns the queue it was built with.
	 */
	A3SubscribeQueue getUnderlyingQueue();

}
