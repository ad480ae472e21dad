/*
 * Runs the product's purge-all-results and sync-results-tree commands as separate processes
 * against a new MariaDB results database in each test, then checks the tables over a direct JDBC
 * connection. Each test seeds rows by splitting a seed script on semicolons and starts commands
 * through run, which launches run.sh in the product folder and requires exit code 0. The library
 * manager runs before every test to install the driver settings, and the installed settings file
 * is deleted after every test. ids, left and items turn table contents into strings, so the state
 * of several tables can be checked with one equality.
 */
package com.talnoro.ghTester.commandline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.ProductHarness;
import com.talnoro.ghTester.results.model.MariaDbServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The results database's commands of the built product (run.sh in the folder named by the system
 * property product.dir), purge-all-results and sync-results-tree, against a MariaDB server that each
 * test starts, with the MySQL driver given to the product only through the library manager's
 * settings.
 */
class ResultsDatabaseCommandsIT {

	/**
	 * Resolved against product.dir when the class loads; removeTheDriver deletes it after each
	 * test so no library settings carry over into the next test.
	 */
	private static final File INSTALLED_SETTINGS = new File(System.getProperty("product.dir"), "configuration/librarySettings.properties");

	/** The results of the projects One (P-ONE) and Two (P-TWO): nested executions, with actions. */
	private static final String PURGE_SEED = "INSERT INTO project (id, uniqueid, name) VALUES (1, 'P-ONE', 'One'), (2, 'P-TWO', 'Two');"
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

	/**
	 * The stored items: the stub "first" under an old name and in the service component, the tests
	 * R0 to R99 under old names, R100 to R199 in the service component, Gone no longer in the project.
	 */
	private static final String SYNC_SEED = "INSERT INTO project (id, uniqueid, name) VALUES (1, 'P-UUID', 'P');"
			+ "INSERT INTO appmodeltype (id, uniqueid) VALUES (1, 'folder'), (2, 'stub_resource'), (3, 'test_resource');"
			+ "INSERT INTO appmodelitem (id, parent_id, appmodeltype_id, project_id, uniqueid, display) VALUES (1, NULL, 1, 1, 'PROJECT_ROOT_ID', 'P'),"
			+ " (2, 1, 1, 1, 'LOGICAL_ROOT_ID', 'Logical'), (3, 2, 1, 1, 'orders', 'Orders'), (4, 3, 1, 1, 'buy', 'buy'),"
			+ " (5, 3, 2, 1, 'stub-first', 'old first'), (6, 4, 3, 1, 'test-Checkout', 'Checkout'), (7, 3, 3, 1, 'test-Gone', 'Gone')";

	/** Enough renames and moves that the command ends before they are done unless it waits for them. */
	private static final int CHANGED = 200;

	/**
	 * JUnit gives each test a new directory, used as the working folder for product runs, the
	 * database files and the project files.
	 */
	@TempDir
	Path temp;

	/**
	 * Command line is run.sh from product.dir, then the application name, then the arguments.
	 */
	private String run(final String application, final String... args) throws Exception {
		final List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("product.dir"), "run.sh").getPath());
		command.add(application);
		command.addAll(Arrays.asList(args));
		// The returned array holds the exit code at index 0 and the output text at index 1, as the
		// casts below read them.
		final Object[] result = ProductHarness.runInProductFolder(temp, "", command.toArray(new String[0]));
		// The output is the failure message, so a failing command shows what it printed; even the
		// refused purge in the first test is expected to exit with 0.
		assertEquals(0, result[0], (String) result[1]);
		return (String) result[1];
	}

	@BeforeEach
	void giveTheDriverToTheProduct() throws Exception {
		// Must succeed before any other command here, since run fails the test on a non-zero exit
		// code.
		run("librarymanager", "-processLibSettings", MariaDbServer.driverSettings(temp).toString());
	}

	@AfterEach
	void removeTheDriver() {
		// File.delete returns false instead of throwing when the file is absent, so cleanup never
		// fails the test.
		INSTALLED_SETTINGS.delete();
	}

	/**
	 * GROUP_CONCAT joins the column's values in ascending order, for example "4,5,6"; table and
	 * column are concatenated into the SQL, so only fixed names from this class are passed.
	 */
	private static String ids(final Connection connection, final String table, final String column) throws Exception {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT GROUP_CONCAT(" + column + " ORDER BY " + column + ") FROM " + table)) {
			// An aggregate without GROUP BY returns exactly one row, so the result of next() is
			// not checked.
			rs.next();
			// On an empty table GROUP_CONCAT yields SQL NULL and String.valueOf turns it into
			// "null", which is why the assertions compare with "null".
			return String.valueOf(rs.getString(1));
		}
	}

	/** The ids left in each table of the results of the two projects. */
	private static String left(final Connection connection) throws Exception {
		final StringBuilder left = new StringBuilder();
		// These tables are compared by their own id column.
		for (String table : new String[] { "project", "appmodelitem", "action", "action_execution", "execution" }) {
			left.append(table).append('=').append(ids(connection, table, "id")).append(' ');
		}
		// These tables have no id and are compared by execution_id instead.
		for (String table : new String[] { "suite_execution", "detail_execution", "execution_note" }) {
			left.append(table).append('=').append(ids(connection, table, "execution_id")).append(' ');
		}
		// trim drops the space appended after the last table.
		return left.toString().trim();
	}

	/** Each stored item of the project but the tests R0 to R199 as id:display@parent_id, then how many of those are renamed and in the operation. */
	private static String items(final Connection connection) throws Exception {
		// The first query lists the fixed items (ids below 100) with a parent of NULL shown as
		// '-'; the second counts the test items that are under buy (id 4) and whose display does
		// not start with 'old', which is 0 before the sync and CHANGED after it.
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(
				"SELECT GROUP_CONCAT(CONCAT(id, ':', display, '@', IFNULL(parent_id, '-')) ORDER BY id) FROM appmodelitem WHERE id < 100 UNION ALL "
						+ "SELECT COUNT(*) FROM appmodelitem WHERE id >= 100 AND parent_id = 4 AND display NOT LIKE 'old%'")) {
			rs.next();
			final String items = rs.getString(1);
			// The second next() moves to the count row of the UNION ALL.
			rs.next();
			// Seeded, this gives "1:P@-,2:Logical@1,3:Orders@2,4:buy@3,5:old
			// first@3,6:Checkout@4,7:Gone@3 0".
			return items + " " + rs.getString(1);
		}
	}

	/** The product's project template unpacked into a folder, with P.ghp naming the results database, and a stub and tests in an operation. */
	private Path project(final MariaDbServer db) throws Exception {
		final Path folder = temp.resolve("P");
		final File template = new File(System.getProperty("product.dir"), "config/project-templates/EmptyLayout.zip");
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(template.toPath()))) {
			// Parent folders are created for each file entry, so entries whose folder has no entry
			// of its own still unpack.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				if (!entry.isDirectory()) {
					Files.createDirectories(folder.resolve(entry.getName()).getParent());
					// Files.copy reads the ZipInputStream only to the end of the current entry, so
					// the loop continues with the next one.
					Files.copy(zip, folder.resolve(entry.getName()));
				}
			}
		}
		// Files.delete throws if the template has no project.ghp; after it P.ghp is the only
		// project file in the folder.
		Files.delete(folder.resolve("project.ghp"));
		final String operation = "Logical/Orders.scm/buy.opr/";
		// Path and content alternate; the uuid P-UUID and the ids orders, buy, stub-first and
		// test-Checkout match uniqueids in SYNC_SEED, while test-Gone gets no file.
		final String[] files = { "P.ghp", "<project creationVersion=\"1.0\" name=\"P\" uuid=\"P-UUID\"><serverSettings><dbConnectionParameters"
				+ " driver=\"com.mysql.cj.jdbc.Driver\" url=\"" + db.url("results") + "\" user=\"ghtester\"/></serverSettings></project>",
				"Logical/Orders.scm/config.scm", resource("service_component_resource", "orders"),
				operation + "config.opr", resource("operation_resource", "buy"),
				operation + "first.stb", resource("stub_resource", "stub-first"),
				operation + "Checkout.tsq", resource("test_resource", "test-Checkout") };
		// Steps by two through the path/content pairs.
		for (int i = 0; i < files.length; i += 2) {
			Files.createDirectories(folder.resolve(files[i]).getParent());
			Files.writeString(folder.resolve(files[i]), files[i + 1]);
		}
		for (int i = 0; i < CHANGED; i++) {
			// Test Ri gets the id test-Ri, matching the seeded item with id 100+i, so every one of
			// the CHANGED items is placed directly under buy.
			Files.writeString(folder.resolve(operation + "R" + i + ".tsq"), resource("test_resource", "test-R" + i));
		}
		// This path is what --project receives.
		return folder.resolve("P.ghp");
	}

	private static String resource(final String type, final String id) {
		return "<editableResource type=\"" + type + "\" id=\"" + id + "\"/>";
	}

	@Test
	void theResultsOfTheGivenProjectAreDeletedAndTheOthersKept() throws Exception {
		// The server keeps its files under temp/db, and results is the connection used both to
		// seed and to read back.
		try (MariaDbServer db = new MariaDbServer(Files.createDirectories(temp.resolve("db"))); Connection results = db.results()) {
			try (Statement statement = results.createStatement()) {
				// Splitting on ';' works because no seeded value contains a semicolon.
				for (String sql : PURGE_SEED.split(";")) {
					statement.execute(sql);
				}
			}
			final String seeded = left(results);
			final Path one = temp.resolve("one/One.ghp");
			Files.createDirectories(one.getParent());
			// The uuid P-ONE ties this project file to project row 1, and serverSettings point the
			// command at this test's database.
			Files.writeString(one, "<project creationVersion=\"1\" uuid=\"P-ONE\" name=\"One\"><serverSettings>"
					+ "<dbConnectionParameters driver=\"com.mysql.cj.jdbc.Driver\" url=\"" + db.url("results") + "\" user=\"ghtester\"/>"
					+ "</serverSettings></project>");

			// a project joined to a test cycle is not purged
			assertTrue(run("commandline", "--project", one.toString(), "purge-all-results").contains("joined to a Test Cycle"));
			// The refused purge must leave every table as seeded.
			assertEquals(seeded, left(results));

			try (Statement statement = results.createStatement()) {
				// Clearing the join lets the next purge go through.
				statement.execute("UPDATE test_cycle_project SET is_joined = 'N'");
			}
			run("commandline", "--project", one.toString(), "purge-all-results");
			// Only project two's rows remain: items 4 to 6, action 2, its executions 3 and 4, and
			// executions 4 and 5 with their rows.
			assertEquals("project=2 appmodelitem=4,5,6 action=2 action_execution=3,4 execution=4,5 suite_execution=4 detail_execution=5 "
					+ "execution_note=5", left(results));
			// The test cycle link of project one is removed as well, so the table is empty.
			assertEquals("null", ids(results, "test_cycle_project", "id"));

			// the results database options, with a project that names none
			final Path two = temp.resolve("two/Two.ghp");
			Files.createDirectories(two.getParent());
			// This project file has no serverSettings, so the database comes only from the command
			// line options.
			Files.writeString(two, "<project creationVersion=\"1\" uuid=\"P-TWO\" name=\"Two\"/>");
			run("commandline", "--project", two.toString(), "--resultDatabaseDriver", "com.mysql.cj.jdbc.Driver", "--resultDatabaseURL",
					db.url("results"), "--resultDatabaseUsername", "secure", "--resultDatabasePassword", "secret", "purge-all-results");
			// Purging project two empties every checked table.
			assertEquals("project=null appmodelitem=null action=null action_execution=null execution=null suite_execution=null "
					+ "detail_execution=null execution_note=null", left(results));
		}
	}

	@Test
	void storedItemsAreRenamedAndMovedToMatchTheProject() throws Exception {
		try (MariaDbServer db = new MariaDbServer(Files.createDirectories(temp.resolve("db"))); Connection results = db.results()) {
			try (Statement statement = results.createStatement()) {
				for (String sql : SYNC_SEED.split(";")) {
					statement.execute(sql);
				}
				// Items for i below 100 sit under buy with display "old Ri" and need only a
				// rename; the rest sit under Orders with display "Ri" and need only a move, for
				// example i = 150 gives id 250 under parent 3.
				for (int i = 0; i < CHANGED; i++) {
					statement.execute("INSERT INTO appmodelitem (id, parent_id, appmodeltype_id, project_id, uniqueid, display) VALUES (" + (100 + i)
							+ (i < CHANGED / 2 ? ", 4, 3, 1, 'test-R" + i + "', 'old R" : ", 3, 3, 1, 'test-R" + i + "', 'R") + i + "')");
				}
			}
			// Snapshot to prove that the dry run changes nothing.
			final String seeded = items(results);
			final String project = project(db).toString();

			// a dry run only reports
			String output = run("commandline", "--project", project, "--dryRun", "sync-results-tree");
			// The stub is both renamed (old first to first) and moved (Orders to buy); R0 stands
			// for the renames and R199 for the moves.
			assertTrue(output.contains("first - renamed from: old first") && output.contains("first - moved from: Orders")
					&& output.contains("R0 - renamed from: old R0") && output.contains("R199 - moved from: Orders"), output);
			// Checkout already matches and Gone has no file, so neither is reported.
			assertTrue(!output.contains("Checkout -") && !output.contains("Gone"), output);
			assertEquals(seeded, items(results));

			output = run("commandline", "--project", project, "sync-results-tree");
			// The wait message shows that the command waited for the CHANGED updates before
			// ending.
			assertTrue(output.contains("Waiting for updates to complete..."), output);
			// Item 5 is now first under buy, Gone stays where it was, and all CHANGED tests are
			// under buy with new names.
			assertEquals("1:P@-,2:Logical@1,3:Orders@2,4:buy@3,5:first@4,6:Checkout@4,7:Gone@3 " + CHANGED, items(results));

			// renames alone
			try (Statement statement = results.createStatement()) {
				// Puts back the "old " prefix on R0 to R99 only, so the next sync has renames and
				// no moves.
				statement.execute("UPDATE appmodelitem SET display = CONCAT('old ', display) WHERE id >= 100 AND id < " + (100 + CHANGED / 2));
			}
			run("commandline", "--project", project, "sync-results-tree");
			assertEquals("1:P@-,2:Logical@1,3:Orders@2,4:buy@3,5:first@4,6:Checkout@4,7:Gone@3 " + CHANGED, items(results));
		}
	}
}
