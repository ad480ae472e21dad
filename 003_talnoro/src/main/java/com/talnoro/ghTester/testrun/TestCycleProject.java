package com.talnoro.ghTester.testrun;

/**
 * A project of the results database that took part in a test cycle. Lists show its name.
 */
public class TestCycleProject {

	private final long m_id;
	private final String m_name;

	public TestCycleProject(long id, String name) {
		m_id = id;
		m_name = name;
	}

	/**
	 * @return the project's key in the results database
	 */
	public long getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
