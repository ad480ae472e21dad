package com.talnoro.a3.a3core;

import java.util.EventObject;

/**
 * What a transport tells its listeners: a message received, an information or error (with its
 * level: 0 information, 1 warning, 2 fatal), the end of the messages, or that messages flow again.
 */
public class TransportEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public enum Type {
		MESSAGE_RECEIVED_OK, INFORMATION, NO_MORE_MESSAGES, MESSAGES_RESUMED
	}

	private final Type m_type;
	private final A3Message m_message;
	private final String m_error;
	private final int m_errorLevel;
	private final String m_transportID;

	/** A message received from the transport with that ID. */
	public TransportEvent(final Object source, final A3Message message, final String transportID) {
		this(source, Type.MESSAGE_RECEIVED_OK, message, null, 0, transportID);
	}

	/** An information or error of that level from the transport with that ID. */
	public TransportEvent(final Object source, final String error, final int errorLevel, final String transportID) {
		this(source, Type.INFORMATION, null, error, errorLevel, transportID);
	}

	/** An event with no message, such as {@link Type#NO_MORE_MESSAGES}. */
	public TransportEvent(final Object source, final Type type, final String transportID) {
		this(source, type, null, null, 0, transportID);
	}

	private TransportEvent(final Object source, final Type type, final A3Message message, final String error, final int errorLevel,
			final String transportID) {
		super(source);
		m_type = type;
		m_message = message;
		m_error = error;
		m_errorLevel = errorLevel;
		m_transportID = transportID;
	}

	public Type getType() {
		return m_type;
	}

	public A3Message getMessage() {
		return m_message;
	}

	public String getError() {
		return m_error;
	}

	public int getErrorLevel() {
		return m_errorLevel;
	}

	public String getTransportID() {
		return m_transportID;
	}
}
