package com.talnoro.utils.throwable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Turns exceptions into text for the user.
 */
public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	/**
	 * The exception's message, followed by one "Caused by: " line for each cause whose message
	 * adds something. An exception without a message shows its class name.
	 */
	public static String throwableToString(final Throwable t) {
		if (t == null) {
			return "";
		}
		final StringBuilder sb = new StringBuilder(describe(t));
		final Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		seen.add(t);
		for (Throwable c = t.getCause(); c != null && seen.add(c); c = c.getCause()) {
			final String text = describe(c);
			if (sb.indexOf(text) < 0) {
				sb.append('\n').append("Caused by: ").append(text);
			}
		}
		return sb.toString();
	}

	private static String describe(final Throwable t) {
		final String message = t.getLocalizedMessage();
		return message == null || message.trim().isEmpty() ? t.getClass().getName() : message;
	}

	/** The stack trace as printed by printStackTrace, causes included. */
	public static String getStackTrace(final Throwable t) {
		final StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}
}
