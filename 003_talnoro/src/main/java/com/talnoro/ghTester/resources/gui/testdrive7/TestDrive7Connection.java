package com.talnoro.ghTester.resources.gui.testdrive7;

import com.talnoro.config.Config;

import java.util.Objects;

/**
 * A TestDrive v7 connection as its query program lists it: an id (passed back to the program),
 * a name and the DSN of its repository. Two connections are equal where all three are.
 */
public class TestDrive7Connection {

	private static final String ID = "id"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String DSN = "dsn"; //$NON-NLS-1$

	private String m_id;
	private String m_name;
	private String m_dsn;

	public TestDrive7Connection() {
	}

	public TestDrive7Connection(final String id, final String name, final String dsn) {
		m_id = id;
		m_name = name;
		m_dsn = dsn;
	}

	public TestDrive7Connection deepClone() {
		return new TestDrive7Connection(m_id, m_name, m_dsn);
	}

	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	public String getDsn() {
		return m_dsn;
	}

	/** A new child of config holding this connection. */
	public Config saveState(final Config config) {
		final Config c = config.createNew();
		c.set(ID, m_id);
		c.set(NAME, m_name);
		c.set(DSN, m_dsn);
		return c;
	}

	public void restoreState(final Config config) {
		m_id = config.getString(ID);
		m_name = config.getString(NAME);
		m_dsn = config.getString(DSN);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof TestDrive7Connection)) {
			return false;
		}
		final TestDrive7Connection other = (TestDrive7Connection) obj;
		return Objects.equals(m_id, other.m_id) && Objects.equals(m_name, other.m_name) && Objects.equals(m_dsn, other.m_dsn);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_id, m_name, m_dsn);
	}

	/** The name, as the connection list shows it. */
	@Override
	public String toString() {
		return m_name;
	}
}
