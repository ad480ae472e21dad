package com.talnoro.utils;

import java.util.Base64;
import java.util.Random;

/**
 * Generates random text from the random number generator it is given, so that a seeded
 * generator gives repeatable values.
 */
public class RandomStringGenerator {

	private final Random m_random;

	private static final String LETTERS_AND_DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public RandomStringGenerator(final Random random) {
		m_random = random;
	}

	/** Letters and digits, {@code length} of them. */
	public String getRandomStringFromLength(final int length) {
		final StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(LETTERS_AND_DIGITS.charAt(m_random.nextInt(LETTERS_AND_DIGITS.length())));
		}
		return sb.toString();
	}

	/** The Base64 text (XML Schema base64Binary) of {@code length} random bytes. */
	public String getRandomBase64StringFromLength(final int length) {
		final byte[] bytes = new byte[Math.max(0, length)];
		m_random.nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}
}
