package com.ibm.rational.rit.spi.transport;

/** Stops the replies to a request. */
public interface SpiRequestCanceller {

	void cancel();
}
