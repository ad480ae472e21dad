package com.ibm.rational.rit.spi.transport;

import com.ibm.rational.rit.spi.transport.preferences.Properties;

/** A connection to a broker. Message headers and subscriptions are given as properties. */
public interface SpiConnection {

	/** Turns message bodies (a String or bytes) into the transport's messages and back. */
	interface MessageMarshaller {
		SpiMessage buildMessage(Object body);

		Object buildTree(SpiMessage message);
	}

	void open() throws SpiTransportException;

	void close() throws SpiTransportException;

	MessageMarshaller getMessageMarshaller();

	/** @return whether the subscription takes messages from a queue or a topic */
	SubscribeType getSubscribeType(Properties subscription);

	void publish(Properties headers, SpiMessage message) throws SpiTransportException;

	/** Sends a request; the replies go to the listener until the request is cancelled. */
	SpiRequestCanceller sendRequest(Properties headers, SpiMessage message, SpiReplyListener listener)
			throws SpiTransportException;

	SpiReceiver getReceiver(Properties subscription) throws SpiTransportException;

	/** @return where a reply to the message goes, or null where it expects none */
	SpiReplyData extractReplyData(SpiMessage message);

	void sendReply(SpiReplyData replyTo, SpiMessage reply) throws SpiTransportException;
}
