package com.talnoro.a3.a3core;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers that read saved messages.
 */
public class MessageContentHandler extends DefaultHandler {

	/** @return the number, or the default when the text is null or no number */
	public static long toLong(final String text, final long defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}
}
