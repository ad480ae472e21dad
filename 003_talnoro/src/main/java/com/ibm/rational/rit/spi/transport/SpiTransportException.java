package com.ibm.rational.rit.spi.transport;

/** A transport plug-in could not do what it was asked. */
public class SpiTransportException extends Exception {

	private static final long serialVersionUID = 1L;

	public SpiTransportException(String message) {
		super(message);
	}

	public SpiTransportException(String message, Throwable cause) {
		super(message, cause);
	}
}
