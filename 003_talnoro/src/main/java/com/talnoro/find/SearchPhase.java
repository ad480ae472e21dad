package com.talnoro.find;

/** Markers a background search puts on its result queue; their ints are negative, so they never look like counts. */
public enum SearchPhase {
	SEARCH_STARTING(-1), SEARCH_FINISHING(-2);

	private final int m_value;

	SearchPhase(final int value) {
		m_value = value;
	}

	public int getAsInt() {
		return m_value;
	}

	/** The phase of a queue value, or null where it is a count. */
	public static SearchPhase of(final int value) {
		for (final SearchPhase phase : values()) {
			if (phase.m_value == value) {
				return phase;
			}
		}
		return null;
	}
}
