/*
 * Comparison helpers for matchers in which a null expected value matches anything and the
 * NULL_VALUE sentinel requires the actual value to be absent.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.a3.a3core.MessageField;

public class MatcherUtils {

	/**
	 * Compared by identity, so only this exact instance means that the actual value must be null.
	 */
	public static final Object NULL_VALUE = new Object();

	public static boolean matches(String expected, String actual) {
		if (expected == null) {
			return true;
		}
		else if (expected == NULL_VALUE) {
			if (actual == null) {
				return true;
			}
			else {
				return false;
			}
		}

		return expected.equals(actual);
	}

	public static boolean matches(String expected, MessageField actual) {
		return matchesInternal(expected, actual);
	}
	public static boolean matches(Integer expected, MessageField actual) {
		return matchesInternal(expected, actual);
	}
	public static boolean matches(Boolean expected, MessageField actual) {
		return matchesInternal(expected, actual);
	}
	public static boolean matches(Object expected, MessageField actual) {
		return matchesInternal(expected, actual);
	}
	/**
	 * NULL_VALUE matches only a null string, null matches anything, and other values use equals.
	 */
	public static boolean matches(Object expected, String actual) {
		if (expected == NULL_VALUE) {
			return actual == null;
		}
		return expected == null || expected.equals(actual);
	}

	/**
	 * A missing field and a field whose value is null both count as absent. A missing field fails
	 * any concrete expected value; otherwise the field's value is compared with equals.
	 */
	private static boolean matchesInternal(Object expected, MessageField actual) {
		if (expected == null) {
			return true;
		}
		else if (expected == NULL_VALUE) {
			if (actual == null || actual.getValue() == null) {
				return true;
			}
			else {
				return false;
			}
		}

		if (actual == null) {
			return false;
		}

		return expected.equals(actual.getValue());
	}

}
