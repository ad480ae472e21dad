package com.talnoro.ghTester.commandline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.results.model.MariaDbServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * purge-all-results of the built product (run.sh in the folder named by the system property
 * product.dir) against a MariaDB server that the test starts, with the MySQL driver given to the
 * product only through the library manager's settings.
 */
class PurgeAllResultsIT {

	private static final String SEED = "INSERT INTO project (id, uniqueid, name) VALUES (1, 'P-ONE', 'One'), (2, 'P-TWO', 'Two');"
			+ "INSERT INTO appmodeltype (id, uniqueid) VALUES (1, 'environment'), (2, 'suite'), (3, 'test');"
			+ "INSERT INTO appmodelitem (id, parent_id, appmodeltype_id, project_id, uniqueid, display) VALUES (1, NULL, 1, 1, 'e1', 'Env'),"
			+ " (2, NULL, 2, 1, 's1', 'Suite'), (3, 2, 3, 1, 't1', 'Test'), (4, NULL, 1, 2, 'e2', 'Env'), (5, NULL, 2, 2, 's2', 'Suite'),"
			+ " (6, 5, 3, 2, 't2', 'Test');"
			+ "INSERT INTO actiontype (id, uniqueid) VALUES (1, 'log');"
			+ "INSERT INTO action (id, appmodelitem_id, uniqueid, actiontype_id, display) VALUES (1, 3, 'a1', 1, 'Log'), (2, 6, 'a2', 1, 'Log');"
			+ "INSERT INTO action_execution (id, action_id, parent_id) VALUES (1, 1, NULL), (2, 1, 1), (3, 2, NULL), (4, 2, 3);"
			+ "INSERT INTO execution (id, parent_id, root_id, start_time, end_time, environment) VALUES (1, NULL, NULL, 1, 2, 1),"
			+ " (2, 1, 1, 1, 2, 1), (3, 2, 1, 1, 2, 1), (4, NULL, NULL, 1, 2, 4), (5, 4, 4, 1, 2, 4);"
			+ "INSERT INTO suite_execution (execution_id, appmodelitem_id, expiration) VALUES (1, 2, -1), (4, 5, -1);"
			+ "INSERT INTO detail_execution (execution_id, appmodelitem_id, action_execution_id) VALUES (3, 3, 1), (5, 6, 3);"
			+ "INSERT INTO execution_note (execution_id, note) VALUES (3, 'slow'), (5, 'slow');"
			+ "INSERT INTO test_cycle_project (id, test_cycle_id, project_id, is_joined) VALUES (1, 1, 1, 'Y')";

	@TempDir
	Path temp;

	private String run(final String application, final String... args) throws Exception {
		final List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("product.dir"), "run.sh").getPath());
		command.add(application);
		command.addAll(Arrays.asList(args));
		final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("GHTESTER_DATA", temp.resolve("data" + System.nanoTime()).toString());
		final Process process = builder.start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(120, TimeUnit.SECONDS), output);
		System.out.println(output);
		assertEquals(0, process.exitValue(), output);
		return output;
	}

	private static String ids(final Connection connection, final String table, final String column) throws Exception {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT GROUP_CONCAT(" + column + " ORDER BY " + column + ") FROM " + table)) {
			rs.next();
			return String.valueOf(rs.getString(1));
		}
	}

	/** The ids left in each table of the results of the two projects. */
	private static String left(final Connection connection) throws Exception {
		final StringBuilder left = new StringBuilder();
		for (String table : new String[] { "project", "appmodelitem", "action", "action_execution", "execution" }) {
			left.append(table).append('=').append(ids(connection, table, "id")).append(' ');
		}
		for (String table : new String[] { "suite_execution", "detail_execution", "execution_note" }) {
			left.append(table).append('=').append(ids(connection, table, "execution_id")).append(' ');
		}
		return left.toString().trim();
	}

	@Test
	void theResultsOfTheGivenProjectAreDeletedAndTheOthersKept() throws Exception {
		final Path settings = temp.resolve("libs.properties");
		final File installed = new File(System.getProperty("product.dir"), "configuration/librarySettings.properties");
		final String driver = new File(com.mysql.cj.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Files.writeString(settings, "library.jdbc.drivers=" + driver.replace("\\", "\\\\") + "\n");
		try (MariaDbServer db = new MariaDbServer(Files.createDirectories(temp.resolve("db"))); Connection results = db.results()) {
			run("librarymanager", "-processLibSettings", settings.toString());
			try (Statement statement = results.createStatement()) {
				for (String sql : SEED.split(";")) {
					statement.execute(sql);
				}
			}
			final String seeded = left(results);
			final Path one = temp.resolve("one/One.ghp");
			Files.createDirectories(one.getParent());
			Files.writeString(one, "<project creationVersion=\"1\" uuid=\"P-ONE\" name=\"One\"><serverSettings>"
					+ "<dbConnectionParameters driver=\"com.mysql.cj.jdbc.Driver\" url=\"" + db.url("results") + "\" user=\"ghtester\"/>"
					+ "</serverSettings></project>");

			// a project joined to a test cycle is not purged
			assertTrue(run("commandline", "--project", one.toString(), "purge-all-results").contains("joined to a Test Cycle"));
			assertEquals(seeded, left(results));

			try (Statement statement = results.createStatement()) {
				statement.execute("UPDATE test_cycle_project SET is_joined = 'N'");
			}
			run("commandline", "--project", one.toString(), "purge-all-results");
			assertEquals("project=2 appmodelitem=4,5,6 action=2 action_execution=3,4 execution=4,5 suite_execution=4 detail_execution=5 "
					+ "execution_note=5", left(results));
			assertEquals("null", ids(results, "test_cycle_project", "id"));

			// the results database options, with a project that names none
			final Path two = temp.resolve("two/Two.ghp");
			Files.createDirectories(two.getParent());
			Files.writeString(two, "<project creationVersion=\"1\" uuid=\"P-TWO\" name=\"Two\"/>");
			run("commandline", "--project", two.toString(), "--resultDatabaseDriver", "com.mysql.cj.jdbc.Driver", "--resultDatabaseURL",
					db.url("results"), "--resultDatabaseUsername", "secure", "--resultDatabasePassword", "secret", "purge-all-results");
			assertEquals("project=null appmodelitem=null action=null action_execution=null execution=null suite_execution=null "
					+ "detail_execution=null execution_note=null", left(results));
		} finally {
			installed.delete();
		}
	}
}
