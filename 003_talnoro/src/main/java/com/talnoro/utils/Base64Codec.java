package com.talnoro.utils;

import java.util.Base64;

/**
 * Base64 encoding and decoding in a chosen alphabet.
 */
public final class Base64Codec {

	/** The standard alphabet: '+' and '/', padded with '='. */
	public static final int PLUS_SLASH_EQUALS = 0;

	private static final Base64Codec STANDARD = new Base64Codec();

	private Base64Codec() {
	}

	/**
	 * @throws IllegalArgumentException for an unknown alphabet
	 */
	public static Base64Codec getInstance(final int alphabet) {
		if (alphabet != PLUS_SLASH_EQUALS) {
			throw new IllegalArgumentException("Unknown Base64 alphabet " + alphabet);
		}
		return STANDARD;
	}

	/**
	 * Encodes the data in lines of at most {@code lineLength} characters (0: one line), each line
	 * but the last followed by {@code lineSeparator}.
	 */
	public String encodeLines(final byte[] data, final int lineLength, final String lineSeparator) {
		final String encoded = Base64.getEncoder().encodeToString(data);
		if (lineLength <= 0 || encoded.length() <= lineLength) {
			return encoded;
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < encoded.length(); i += lineLength) {
			if (i > 0) {
				sb.append(lineSeparator);
			}
			sb.append(encoded, i, Math.min(encoded.length(), i + lineLength));
		}
		return sb.toString();
	}

	/** Decodes the text; line breaks and other white space are ignored. */
	public byte[] decode(final String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
