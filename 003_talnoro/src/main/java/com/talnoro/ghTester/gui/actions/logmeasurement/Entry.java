package com.talnoro.ghTester.gui.actions.logmeasurement;

/**
 * A name/value pair of a log measurement step, such as an attribute written with each measurement.
 */
public class Entry {

	private String m_name;
	private String m_value;

	public Entry(String name, String value) {
		m_name = name;
		m_value = value;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		m_value = value;
	}
}
