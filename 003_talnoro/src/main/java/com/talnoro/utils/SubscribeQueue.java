package com.talnoro.utils;

/**
 * A queue of received messages that hands each one to a processor.
 */
public interface SubscribeQueue {

	/** Takes the messages a subscribe queue receives. */
	interface Processor {
		/**
		 * @return true when the message was taken
		 */
		boolean doProcess(Object message);

		/** True once the processor takes no more messages. */
		boolean isClosed();
	}
}
