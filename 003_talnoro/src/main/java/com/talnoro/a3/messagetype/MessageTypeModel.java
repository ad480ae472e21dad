package com.talnoro.a3.messagetype;

import java.util.List;

/**
 * The message types a pane offers, in order.
 */
public interface MessageTypeModel {

	List<MessageType> getMessageTypes();

	/** @return the message type with the ID, or null */
	MessageType getMessageType(String id);
}
