package com.talnoro.ghTester.utils.testdrive;

import com.talnoro.ghTester.resources.gui.testdrive.TestDriveConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The TestDrive connections, read from the TestDrive folder that the library manager sets
 * ({@code greenhat.testdrive.path}). The folder's {@value #CONNECTIONS_FILE} names each connection
 * by an id: {@code ID.name}, {@code ID.dsn}, {@code ID.username}, {@code ID.password},
 * {@code ID.library} and {@code ID.database} ({@code oracle}, else SQL Server). The file is read
 * again on each call, so edits show without a restart.
 */
public final class TDConnectionManager {

	/** The library manager's property naming the TestDrive folder. */
	public static final String TESTDRIVE_PATH_PROPERTY = "greenhat.testdrive.path"; //$NON-NLS-1$

	/** The file in the TestDrive folder that lists the connections. */
	public static final String CONNECTIONS_FILE = "connections.properties"; //$NON-NLS-1$

	private static final TDConnectionManager INSTANCE = new TDConnectionManager();

	private TDConnectionManager() {
	}

	public static TDConnectionManager getInstance() {
		return INSTANCE;
	}

	/** The TestDrive folder, or null where none is set or it does not exist. */
	public String getTDInstallationPath() {
		final String path = System.getProperty(TESTDRIVE_PATH_PROPERTY);
		return path != null && new File(path.trim()).isDirectory() ? path.trim() : null;
	}

	/** The connections, ordered by id. */
	public TestDriveConnection[] getConnections() throws IOException {
		final String path = getTDInstallationPath();
		if (path == null) {
			throw new FileNotFoundException("The TestDrive path is not configured in the Library Manager."); //$NON-NLS-1$
		}
		final Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(path, CONNECTIONS_FILE))) {
			properties.load(in);
		}
		final TreeSet<String> ids = new TreeSet<String>();
		for (final String key : properties.stringPropertyNames()) {
			if (key.indexOf('.') > 0) {
				ids.add(key.substring(0, key.lastIndexOf('.')));
			}
		}
		final List<TestDriveConnection> connections = new ArrayList<TestDriveConnection>();
		for (final String id : ids) {
			connections.add(new TestDriveConnection(id, properties.getProperty(id + ".name", id), properties.getProperty(id + ".dsn"), //$NON-NLS-1$ //$NON-NLS-2$
					properties.getProperty(id + ".username"), properties.getProperty(id + ".password"), properties.getProperty(id + ".library"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"oracle".equalsIgnoreCase(properties.getProperty(id + ".database")))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return connections.toArray(new TestDriveConnection[connections.size()]);
	}

	/** The connection of the DSN, with its credentials. */
	public TestDriveConnection getConnectionByDSN(final String dsn) throws IOException {
		for (final TestDriveConnection connection : getConnections()) {
			if (connection.getDsn() != null && connection.getDsn().equals(dsn)) {
				return connection;
			}
		}
		throw new IOException("No TestDrive connection uses the DSN " + dsn); //$NON-NLS-1$
	}

	/** The current definition of a saved connection, found by its DSN. */
	public TestDriveConnection resolveConnection(final String dsn) throws IOException {
		return getConnectionByDSN(dsn);
	}
}
