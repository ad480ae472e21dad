package com.ibm.greenhat.logging;

import java.util.IllegalFormatException;
import java.util.logging.LogRecord;

/**
 * A named diagnostic logger. Messages take {@link String#format(String, Object...)} arguments
 * ("%s"); a message without arguments is written as it is. Records go to the java.util.logging
 * logger of the same name.
 */
public class Logger {

	private final java.util.logging.Logger delegate;

	Logger(String name) {
		this.delegate = java.util.logging.Logger.getLogger(name);
	}

	public boolean isLoggable(Level level) {
		return delegate.isLoggable(level.toJulLevel());
	}

	public boolean isDebugEnabled() {
		return isLoggable(Level.DEBUG);
	}

	public void log(Level level, String message, Object... args) {
		log(level, null, message, args);
	}

	public void log(Level level, Throwable thrown, String message, Object... args) {
		if (!isLoggable(level)) {
			return;
		}
		String text = format(message, args);
		if (text == null && thrown != null) {
			text = String.valueOf(thrown.getMessage());
		}
		LogRecord record = new LogRecord(level.toJulLevel(), text);
		record.setLoggerName(delegate.getName());
		record.setThrown(thrown);
		// The caller is whoever called this class, not this class itself.
		for (StackTraceElement e : new Throwable().getStackTrace()) {
			if (!e.getClassName().equals(Logger.class.getName())) {
				record.setSourceClassName(e.getClassName());
				record.setSourceMethodName(e.getMethodName());
				break;
			}
		}
		delegate.log(record);
	}

	static String format(String message, Object... args) {
		if (message == null || args == null || args.length == 0) {
			return message;
		}
		try {
			return String.format(message, args);
		} catch (IllegalFormatException e) {
			// A message that is not a format (a stray '%') is kept, its arguments appended.
			StringBuilder b = new StringBuilder(message);
			for (Object a : args) {
				b.append(' ').append(a);
			}
			return b.toString();
		}
	}
}
