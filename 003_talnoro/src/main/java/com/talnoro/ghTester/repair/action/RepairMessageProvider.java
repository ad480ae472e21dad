package com.talnoro.ghTester.repair.action;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.MessageType;

/**
 * Message repair is essentially a display in a GUI for viewing and/or editing
 * the structure of 2 messages. In general, one message is what the action is
 * configured to accept, and the other is what it actually received. For each
 * action type that needs to be repaired in some way, an implementation of this
 * interface is provided, either directly or registered via extension point.
 */
public interface RepairMessageProvider {

	/**
	 * Gets what was expected.
	 *
	 * @return the expected message
	 */
	FormattedEnvelope getExpected();

	/**
	 * Initialises the repair message provider with a new expected message type
	 * which was selected by the user.
	 *
	 * @param messageType the message type
	 */
	public void setExpectedMessageType(MessageType messageType);

	/**
	 * Gets what was actually received.
	 *
	 * @return the received message
	 */
	Envelope<MessageFieldNode> getReceived();
}
