/*
 * Holds a unit's short text and turns null into an empty string, so getShortText never returns
 * null.
 */
package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.ghviewer.dictionary.IDictionaryUnit;

public class DictionaryUnitImpl implements IDictionaryUnit {

	private final String m_shortText;

	public DictionaryUnitImpl(String shortText) {
		m_shortText = shortText == null ? "" : shortText;
	}

	@Override
	public String getShortText() {
		return m_shortText;
	}
}
