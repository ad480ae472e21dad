package com.talnoro.eventmonitor;

import com.greenhat.vie.comms.proxy.Proxy;

/**
 * Lets one listener hold a recorded event and later decide what the source does with it: pass
 * it through or answer it with a reply.
 */
public interface EventController {

	/**
	 * What the holder decided: an action name and the bytes that go with it.
	 */
	interface Outcome {

		String getAction();

		byte[] getMessage();
	}

	/**
	 * @return true if the caller now holds the event and must release it.
	 */
	boolean acquire();

	/**
	 * Lets the event pass on unchanged.
	 */
	void release();

	/**
	 * Answers the event with the given reply.
	 */
	void release(Proxy.RecordedEvent reply);

	/**
	 * @return the outcome once the event is released, or null if nobody holds it.
	 */
	Outcome getOutcome();
}
