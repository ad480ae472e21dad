package com.talnoro.fieldactions.masking.exceptions;

/** A value provider of data masking could not give a masked value. */
public class ValueProviderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ValueProviderException() {
	}

	public ValueProviderException(final String message) {
		super(message);
	}
}
