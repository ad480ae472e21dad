/*
 * Points the TestDrive path system property at a temporary folder and checks how the connection
 * manager reads a connections file there. Each entry is written as prefix.key lines. The first
 * test reads two connections and looks one up by DSN. The second test points at a folder that does
 * not exist.
 */
package com.talnoro.ghTester.utils.testdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.resources.gui.testdrive.TestDriveConnection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TDConnectionManagerTest {

	@TempDir
	Path m_folder;

	@AfterEach
	void clearPath() {
		// The property is global to the JVM, so it is cleared after each test to keep one test's
		// folder out of the next.
		System.clearProperty(TDConnectionManager.TESTDRIVE_PATH_PROPERTY);
	}

	@Test
	void readsTheConnectionsOfTheTestDriveFolderAndFindsOneByDsn() throws IOException {
		// The b lines come first in the file, yet connections[0] is "Test", so the result is not
		// in file order; entry a has no database line.
		Files.write(m_folder.resolve(TDConnectionManager.CONNECTIONS_FILE), Arrays.asList("b.name=Sales", "b.dsn=SALESDSN", "b.username=td",
				"b.password=secret", "b.library=LIB1", "b.database=Oracle", "a.name=Test", "a.dsn=TESTDSN"));
		System.setProperty(TDConnectionManager.TESTDRIVE_PATH_PROPERTY, m_folder.toString());

		final TestDriveConnection[] connections = TDConnectionManager.getInstance().getConnections();
		assertEquals(2, connections.length);
		assertEquals("Test", connections[0].getName());
		assertFalse(connections[0].isOracleType());

		// The lookup by DSN returns the whole entry, with its password, library and the Oracle
		// flag taken from its database line.
		final TestDriveConnection sales = TDConnectionManager.getInstance().getConnectionByDSN("SALESDSN");
		assertEquals("secret", sales.getPassword());
		assertEquals("LIB1", sales.getLibrary());
		assertTrue(sales.isOracleType());
		// A DSN that no entry has makes resolveConnection throw IOException.
		assertThrows(IOException.class, () -> TDConnectionManager.getInstance().resolveConnection("NODSN"));
	}

	@Test
	void withoutATestDriveFolderThereIsNoInstallationAndNoConnection() {
		// The folder named here is never created inside the temporary one.
		System.setProperty(TDConnectionManager.TESTDRIVE_PATH_PROPERTY, m_folder.resolve("missing").toString());
		assertNull(TDConnectionManager.getInstance().getTDInstallationPath());
		assertThrows(FileNotFoundException.class, () -> TDConnectionManager.getInstance().getConnections());
	}
}
