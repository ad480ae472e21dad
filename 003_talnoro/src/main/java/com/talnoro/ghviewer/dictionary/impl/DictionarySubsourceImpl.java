/*
 * Builds the counters and attributes of one subsource from its definition. Each counter child
 * becomes a DictionaryCounterImpl with its unit, and each attribute child becomes one with an
 * empty unit; all of them have a null user object. The owning datasource links the subsource back
 * to its dictionary. SQLHandlerImpl uses the attributes to label series and the unique name as the
 * table prefix.
 */
package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.config.Config;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.IDictionaryDatasource;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A subsource as its plugin declares it. The attributes are the columns of NAME_mrv that tell its
 * series apart; the counters are columns of NAME_ts. A dynamic subsource declares no counters.
 */
public class DictionarySubsourceImpl implements IDictionarySubsource {

	private final String m_uniqueName;
	private final String m_friendlyName;
	private final boolean m_dynamic;
	private final DictionaryDatasourceImpl m_datasource;
	private final List<IDictionaryCounter> m_counters = new ArrayList<IDictionaryCounter>();
	private final List<IDictionaryCounter> m_attributes = new ArrayList<IDictionaryCounter>();

	public DictionarySubsourceImpl(DictionaryDatasourceImpl datasource, Config definition) {
		m_datasource = datasource;
		m_uniqueName = definition.getString("id");
		m_friendlyName = definition.getString("name");
		// Defaults to false when the definition gives no dynamic value; DictionaryDatasourceImpl
		// reads dynamic counters only for subsources where it is true.
		m_dynamic = definition.getBoolean("dynamic", false);
		for (Config counter : definition.getChildrenCalled("counter")) {
			// A missing unit gives an empty unit text. The null user object marks a fixed-column
			// counter, so SQLHandlerImpl reads its values from the column named by its id.
			m_counters.add(new DictionaryCounterImpl(counter.getString("id"), counter.getString("name"), new DictionaryUnitImpl(counter.getString("unit", "")), this, null));
		}
		for (Config attribute : definition.getChildrenCalled("attribute")) {
			m_attributes.add(new DictionaryCounterImpl(attribute.getString("id"), attribute.getString("name"), new DictionaryUnitImpl(""), this, null));
		}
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
	public Collection<IDictionaryCounter> getTimeSeriesCounters() {
		return Collections.unmodifiableList(m_counters);
	}

	/**
	 * @return the counters of the fixed values of the series, one for each NAME_mrv column
	 */
	public List<IDictionaryCounter> getAttributes() {
		return Collections.unmodifiableList(m_attributes);
	}

	public boolean isDynamic() {
		return m_dynamic;
	}

	@Override
	public IDictionaryDatasource getDatasource() {
		return m_datasource;
	}

	@Override
	public IDictionary getDictionary() {
		// Delegates through the datasource, which holds the dictionary.
		return m_datasource.getDictionary();
	}

	@Override
	public String toString() {
		return m_friendlyName;
	}
}
