package com.ibm.rational.rit.spi.common.util;

/**
 * The log a plug-in writes to. Messages take {@link java.text.MessageFormat} arguments
 * ({@code {0}}).
 */
public interface Log {

	void logInformation(String message, Object... args);

	void logWarning(String message, Object... args);

	void logError(String message, Object... args);

	void logError(Throwable t, String message, Object... args);
}
