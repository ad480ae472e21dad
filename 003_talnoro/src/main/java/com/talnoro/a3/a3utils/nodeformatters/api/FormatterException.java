package com.talnoro.a3.a3utils.nodeformatters.api;

/**
 * A node's content could not be expanded into nodes, or its nodes collapsed back into content.
 */
public class FormatterException extends Exception {

	private static final long serialVersionUID = 1L;

	public FormatterException(final String message) {
		super(message);
	}

	public FormatterException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
