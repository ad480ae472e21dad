package com.ibm.greenhat.metric.client;

/** No permit can be asked for: the metering is not set up (no metric server, a bad address). */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
