package com.talnoro.utils;

import java.util.Random;

/**
 * Generates random text from the random number generator it is given, so that a seeded
 * generator gives repeatable values.
 */
public class RandomStringGenerator {

	private final Random m_random;

	public RandomStringGenerator(final Random random) {
		m_random = random;
	}
}
