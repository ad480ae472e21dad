package com.ibm.rational.rit.spi.transport;

/** Receives the replies to a request. */
public interface SpiReplyListener {

	void onMessage(SpiMessage message);
}
