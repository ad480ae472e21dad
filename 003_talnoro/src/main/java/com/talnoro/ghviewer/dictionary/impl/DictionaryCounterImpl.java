package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.dictionary.IDictionaryUnit;

/**
 * A counter of a subsource. The user object is what the subsource needs to find its values: the
 * counter_details id (a BigDecimal) of a log measurement counter, else null.
 */
public class DictionaryCounterImpl implements IDictionaryCounter {

	private final String m_uniqueName;
	private final String m_friendlyName;
	private final IDictionaryUnit m_unit;
	private final IDictionarySubsource m_subsource;
	private final Object m_userObject;

	public DictionaryCounterImpl(String uniqueName, String friendlyName, IDictionaryUnit unit, IDictionarySubsource subsource, Object userObject) {
		m_uniqueName = uniqueName;
		m_friendlyName = friendlyName;
		m_unit = unit;
		m_subsource = subsource;
		m_userObject = userObject;
	}

	@Override
	public String getUniqueName() {
		return m_uniqueName;
	}

	@Override
	public String getFriendlyName() {
		return m_friendlyName;
	}

	@Override
	public IDictionaryUnit getUnit() {
		return m_unit;
	}

	@Override
	public IDictionarySubsource getSubsource() {
		return m_subsource;
	}

	public Object getUserObject() {
		return m_userObject;
	}

	@Override
	public String toString() {
		return m_friendlyName;
	}
}
