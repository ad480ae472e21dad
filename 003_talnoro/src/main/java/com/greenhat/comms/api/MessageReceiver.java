package com.greenhat.comms.api;

/** Told of the messages that arrive on a connection and of the connection's start and end. */
public interface MessageReceiver {

	/** @param replySender sends the replies to the message's sender */
	void messageReceived(Message message, MessageSender replySender);

	void connectionStarted();

	/** @param expected true when this end closed the connection, false when it was lost */
	void connectionEnded(boolean expected);
}
