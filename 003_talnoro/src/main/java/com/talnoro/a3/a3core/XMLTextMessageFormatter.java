package com.talnoro.a3.a3core;

/**
 * The formatter that carried a message as XML text. It is deprecated: editors still recognise its
 * ID in saved resources.
 */
public final class XMLTextMessageFormatter {

	/** The ID of the formatter. */
	public static final String GH_XML_TEXT = "GH XML Text";

	private XMLTextMessageFormatter() {
	}
}
