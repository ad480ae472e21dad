/*
 * Writes already formatted plug-in log text to a java.util.logging Logger. Information goes out as
 * INFO, warnings as WARNING, and both error forms as SEVERE.
 */
package com.ibm.rational.rit.spibridge.common;

import com.ibm.rational.rit.spi.common.util.AbstractLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/** A plug-in {@link com.ibm.rational.rit.spi.common.util.Log} written to a java.util.logging logger. */
public class DelegatingLog extends AbstractLog {

	private final Logger logger;

	public DelegatingLog(Logger logger) {
		this.logger = logger;
	}

	@Override
	protected void logInformation(String message) {
		logger.info(message);
	}

	@Override
	protected void logWarning(String message) {
		logger.warning(message);
	}

	@Override
	protected void logError(String message) {
		logger.severe(message);
	}

	@Override
	protected void logError(Throwable t, String message) {
		// Uses log(Level, String, Throwable) so that the throwable is recorded with the message.
		logger.log(Level.SEVERE, message, t);
	}
}
