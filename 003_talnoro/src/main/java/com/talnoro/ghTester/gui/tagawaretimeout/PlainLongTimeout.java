package com.talnoro.ghTester.gui.tagawaretimeout;

import com.talnoro.tags.TagDataStore;

/** Immutable. Return a plain long value */
class PlainLongTimeout implements TimeoutObject {

	/**
	 * Null when createFixedTimeout is given null; getTimeout then returns null.
	 */
	private final Long m_longValue;

	PlainLongTimeout(Long longValue) {

		m_longValue = longValue;
	}

	@Override
	public void initialiseValue(TagDataStore tagDataStore) throws IllegalStateException {

		// No need to initialise. The value is a literal.
	}

	@Override
	public Long getTimeout() {
		return m_longValue;
	}
}
