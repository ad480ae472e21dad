package com.talnoro.utils.systemproperties;

/**
 * The character encoding in which the product writes XML, from the workspace settings; UTF-8
 * until one is set.
 */
public final class XMLEncoding {

	private static final String DEFAULT = "UTF-8";

	private static volatile String s_encoding = DEFAULT;

	private XMLEncoding() {
	}

	public static String getEncoding() {
		return s_encoding;
	}

	/** A null or blank encoding restores UTF-8. */
	public static void setEncoding(final String encoding) {
		s_encoding = encoding == null || encoding.trim().isEmpty() ? DEFAULT : encoding.trim();
	}
}
