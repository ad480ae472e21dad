package com.talnoro.ghTester.behaviour;

/**
 * A parameter of a behaviour's function or event, as its template declares it.
 */
public class Parameter {

	private final String m_name;
	private final String m_description;

	Parameter(String name, String description) {
		m_name = name;
		m_description = description;
	}

	public String getName() {
		return m_name;
	}

	public String getDescription() {
		return m_description;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
