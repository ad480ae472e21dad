package com.talnoro.ghTester.resources.gui.testdrive;

import com.talnoro.config.Config;

/**
 * One TestDrive database connection: the ODBC DSN of the TestDrive repository, the account that
 * reads it, the library that holds the scripts, and whether the repository is an Oracle database
 * (else SQL Server). A saved action keeps all but the password, which is looked up again by DSN
 * from the {@code TDConnectionManager} when the action runs.
 */
public class TestDriveConnection {

	private static final String ID = "id"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String DSN = "dsn"; //$NON-NLS-1$
	private static final String USERNAME = "username"; //$NON-NLS-1$
	private static final String LIBRARY = "library"; //$NON-NLS-1$
	private static final String ORACLE = "oracle"; //$NON-NLS-1$

	private String m_id;
	private String m_name;
	private String m_dsn;
	private String m_username;
	private String m_password;
	private String m_library;
	private boolean m_oracleType;

	public TestDriveConnection() {
	}

	public TestDriveConnection(final String id, final String name, final String dsn, final String username, final String password,
			final String library, final boolean oracleType) {
		m_id = id;
		m_name = name;
		m_dsn = dsn;
		m_username = username;
		m_password = password;
		m_library = library;
		m_oracleType = oracleType;
	}

	public TestDriveConnection deepClone() {
		return new TestDriveConnection(m_id, m_name, m_dsn, m_username, m_password, m_library, m_oracleType);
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

	public String getUsername() {
		return m_username;
	}

	public String getPassword() {
		return m_password;
	}

	public String getLibrary() {
		return m_library;
	}

	public boolean isOracleType() {
		return m_oracleType;
	}

	/** A new child of config holding this connection, without its password. */
	public Config saveState(final Config config) {
		final Config c = config.createNew();
		c.set(ID, m_id);
		c.set(NAME, m_name);
		c.set(DSN, m_dsn);
		c.set(USERNAME, m_username);
		c.set(LIBRARY, m_library);
		c.set(ORACLE, m_oracleType);
		return c;
	}

	/** Reads what saveState wrote; a null config leaves the connection as it is. */
	public void restoreState(final Config config) {
		if (config == null) {
			return;
		}
		m_id = config.getString(ID);
		m_name = config.getString(NAME);
		m_dsn = config.getString(DSN);
		m_username = config.getString(USERNAME);
		m_library = config.getString(LIBRARY);
		m_oracleType = config.getBoolean(ORACLE, false);
	}

	/** The connection's name, as the connection lists show it. */
	@Override
	public String toString() {
		return m_name;
	}
}
