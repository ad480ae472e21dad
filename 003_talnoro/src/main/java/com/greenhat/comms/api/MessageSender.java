package com.greenhat.comms.api;

import java.io.IOException;

/** Sends messages to the other end of a connection. */
public interface MessageSender {

	void sendMessage(Message message) throws IOException, MessageProcessingException;
}
