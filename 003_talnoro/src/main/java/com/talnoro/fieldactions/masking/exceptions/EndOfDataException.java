package com.talnoro.fieldactions.masking.exceptions;

/** A value provider of data masking has no value left to give. */
public class EndOfDataException extends ValueProviderException {

	private static final long serialVersionUID = 1L;
}
