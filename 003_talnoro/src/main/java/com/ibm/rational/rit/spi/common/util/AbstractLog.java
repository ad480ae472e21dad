/*
 * Fills in each Log method with MessageFormat arguments by formatting the message into one
 * finished string. It then passes that string to the matching protected abstract method. A
 * subclass only has to write out plain text for each level.
 */
package com.ibm.rational.rit.spi.common.util;

import java.text.MessageFormat;

/** A {@link Log} that formats each message and hands the text to one method a level. */
public abstract class AbstractLog implements Log {

	protected abstract void logInformation(String message);

	protected abstract void logWarning(String message);

	protected abstract void logError(String message);

	protected abstract void logError(Throwable t, String message);

	/**
	 * Returns the message unchanged when the message is null or there are no arguments, so text
	 * with braces or quotes is left as written in that case. For example, "{0} done" with argument
	 * 5 becomes "5 done".
	 */
	private static String format(String message, Object... args) {
		return args == null || args.length == 0 || message == null ? message : MessageFormat.format(message, args);
	}

	@Override
	public void logInformation(String message, Object... args) {
		logInformation(format(message, args));
	}

	@Override
	public void logWarning(String message, Object... args) {
		logWarning(format(message, args));
	}

	@Override
	public void logError(String message, Object... args) {
		logError(format(message, args));
	}

	@Override
	public void logError(Throwable t, String message, Object... args) {
		logError(t, format(message, args));
	}
}
