package com.talnoro.ghviewer.dictionary.series;

import com.talnoro.ghviewer.dictionary.IDictionaryCounter;

/**
 * The fixed value that a series has for one attribute counter, such as the name of a transaction.
 */
public class Series {

	private final IDictionaryCounter m_counter;
	private final Object m_fixedValue;

	public Series(IDictionaryCounter counter, Object fixedValue) {
		m_counter = counter;
		m_fixedValue = fixedValue;
	}

	public IDictionaryCounter getCounter() {
		return m_counter;
	}

	public Object getFixedValue() {
		return m_fixedValue;
	}
}
