package com.ibm.rational.rit.spi.transport;

/** How a subscription takes messages: from a queue (one receiver a message) or a topic. */
public enum SubscribeType {
	RECEIVER, SUBSCRIBER
}
