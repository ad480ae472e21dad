package com.talnoro.utils;

/**
 * The value of the "overrideSlowFail" option: "true" or "false" in any case, or null when the
 * option is absent or holds something else (the project's setting then applies).
 */
public final class SlowFailOverride {

	private SlowFailOverride() {
	}

	public static Boolean toBoolean(final String value) {
		if (value == null) {
			return null;
		}
		if ("true".equalsIgnoreCase(value.trim())) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(value.trim())) {
			return Boolean.FALSE;
		}
		return null;
	}
}
