package com.greenhat.comms.api;

/** Thrown when a message cannot be turned into bytes or back. */
public class MessageProcessingException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageProcessingException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
