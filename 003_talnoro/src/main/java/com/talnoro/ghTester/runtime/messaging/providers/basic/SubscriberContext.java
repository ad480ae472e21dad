package com.talnoro.ghTester.runtime.messaging.providers.basic;

import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProvider;

import java.util.HashMap;
import java.util.Iterator;

/**
 * When multiple Subscribers subscribe to the same active subscription this context object
 * is used to route messages from one Subscription to all Subscribers which can consume it
 * queue like behaviour.
 */
public class SubscriberContext {
	
	/**
	 * One fan-out per source queue, created on first request in getFanOut.
	 */
	private final HashMap<A3SubscribeQueue, A3MessageQueueFanOut> fanOuts = new HashMap<>(); 

	public void removeInterest(A3MessageProvider provider){
		synchronized(fanOuts){
			for (A3MessageQueueFanOut mp : fanOuts.values()) {
				mp.removeInterest(provider);
			}
		}
	}
	
	public void dispose(){
		synchronized(fanOuts){
			// Removing through the iterator empties the map, so a later getFanOut builds a fresh
			// fan-out.
			for (Iterator<A3MessageQueueFanOut> fo = fanOuts.values().iterator(); fo.hasNext();) {
				A3MessageQueueFanOut mp = fo.next();
				mp.dispose();
				fo.remove();
			}
		}
	}
	
	public void enter(){
		synchronized(fanOuts){
			for (A3MessageQueueFanOut mp : fanOuts.values()) {
				mp.resetMemberQueues();
			}
		}
	}
	
	public void leave(){
		synchronized(fanOuts){
			for (A3MessageQueueFanOut mp : fanOuts.values()) {
				mp.stopWaiters();
			}
		}
	}
	
	public A3MessageQueueFanOut getFanOut(A3SubscribeQueue queue){
		A3MessageQueueFanOut ret = null;
		// Lookup and insert share one lock, so concurrent callers for the same queue share one
		// fan-out.
		synchronized(fanOuts){
			ret = fanOuts.get(queue);
			if (ret == null){
				ret = new A3MessageQueueFanOut(queue);
				fanOuts.put(queue, ret);
			}
		}
		return ret;
	}
}
