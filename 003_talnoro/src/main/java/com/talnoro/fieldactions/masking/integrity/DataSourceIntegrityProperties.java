package com.talnoro.fieldactions.masking.integrity;

import java.util.Objects;

import com.talnoro.fieldactions.masking.EndOfData;

/** The integrity of a substitution from a data source, and what it does when the data runs out. */
public class DataSourceIntegrityProperties extends DefaultIntegrityProperties {

	private final EndOfData m_endOfData;
	private final String m_fixedValue;

	public DataSourceIntegrityProperties(final boolean enforceIntegrity, final String groupLabel, final EndOfData endOfData, final String fixedValue) {
		super(enforceIntegrity, groupLabel);
		m_endOfData = endOfData == null ? EndOfData.RETURN_TO_START : endOfData;
		m_fixedValue = fixedValue;
	}

	public EndOfData getEndOfData() {
		return m_endOfData;
	}

	/** @return the value given once the data has run out, where the end of data says so */
	public String getFixedValue() {
		return m_fixedValue;
	}

	@Override
	public boolean equals(final Object obj) {
		return super.equals(obj) && m_endOfData == ((DataSourceIntegrityProperties) obj).m_endOfData
				&& Objects.equals(m_fixedValue, ((DataSourceIntegrityProperties) obj).m_fixedValue);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), m_endOfData, m_fixedValue);
	}
}
