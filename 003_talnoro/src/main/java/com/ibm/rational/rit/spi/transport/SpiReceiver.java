package com.ibm.rational.rit.spi.transport;

/** Takes messages from a subscription; released when done. */
public interface SpiReceiver {

	/** Waits for the next message. */
	SpiMessage get() throws InterruptedException;

	/** @return the next message, or null where none comes within the time (ms) */
	SpiMessage poll(long timeoutMillis) throws InterruptedException;

	/** Ends a wait in {@link #get()} or {@link #poll(long)}. */
	void cancel();

	void release();
}
