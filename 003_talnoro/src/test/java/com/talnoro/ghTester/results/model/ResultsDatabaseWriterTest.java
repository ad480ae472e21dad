/*
 * Checks the results writer that is used for MySQL by writing whole suite runs into a fresh
 * in-memory H2 database for each test, then reading the rows back with SQL joins. Each test builds
 * a small item tree: a root, two folders, a suite, a test and an environment. writeSuiteRun calls
 * the writer in the runtime's order: scenario key, suite execution, label, test keys with their
 * summaries, then the scenario's end. Keys come back as futures, so a test waits on one, flushes
 * or closes before it queries.
 */
package com.talnoro.ghTester.results.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.impl.DefaultApplicationItem;
import com.talnoro.ghTester.performance.db.TestExecutionSummary;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.jdbc.DriverTemplate;

import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.dbcp2.BasicDataSource;
import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A suite run written the way SuiteJob and TestTask write it, through the writer that
 * ResultsWriterFactory picks for a MySQL project, into an H2 database in MySQL mode that holds the
 * shipped results schema.
 */
class ResultsDatabaseWriterTest {

	/**
	 * Gives each test's database its own name, so no test sees rows left by another.
	 */
	private static final AtomicInteger DATABASES = new AtomicInteger();

	private BasicDataSource dataSource;
	private DefaultApplicationItem folder;
	private DefaultApplicationItem otherFolder;
	private DefaultApplicationItem suite;
	private DefaultApplicationItem test;
	private DefaultApplicationItem environment;

	@BeforeEach
	void createDatabase() throws Exception {
		dataSource = new BasicDataSource();
		dataSource.setDriverClassName("org.h2.Driver");
		// MODE=MySQL lets H2 run the MySQL schema, NON_KEYWORDS lets the listed words serve as
		// plain names, and DB_CLOSE_DELAY=-1 keeps the database alive between pool connections.
		dataSource.setUrl("jdbc:h2:mem:results" + DATABASES.incrementAndGet() + ";MODE=MySQL;NON_KEYWORDS=VALUE,TRANSACTION,TIME,RESULT;DB_CLOSE_DELAY=-1");
		try (Connection cn = dataSource.getConnection();
				InputStreamReader schema = new InputStreamReader(AbstractResultsWriter.class.getResourceAsStream("results-schema-mysql.sql"), StandardCharsets.UTF_8)) {
			RunScript.execute(cn, schema);
		}
		// The type strings are stored as appmodeltype rows; the children query reads back
		// "test_resource".
		final DefaultApplicationItem root = item("root", "Logical", "logical_root");
		folder = item("folder-a", "Folder A", "folder");
		otherFolder = item("folder-b", "Folder B", "folder");
		suite = item("suite-1", "Nightly", "test_suite");
		test = item("test-1", "Login", "test_resource");
		environment = item("env-1", "Local", "environment");
		// The suite and the test share Folder A, whose name the children query reads as the
		// parent's display; Folder B is where the sync test moves the test.
		root.addChild(folder);
		root.addChild(otherFolder);
		folder.addChild(suite);
		folder.addChild(test);
		root.addChild(environment);
	}

	@AfterEach
	void dropDatabase() throws SQLException {
		try (Connection cn = dataSource.getConnection(); Statement st = cn.createStatement()) {
			// SHUTDOWN drops the in-memory database, which DB_CLOSE_DELAY=-1 would otherwise keep
			// after the pool closes.
			st.execute("SHUTDOWN");
		}
		dataSource.close();
	}

	private static DefaultApplicationItem item(String id, String name, String type) {
		final DefaultApplicationItem item = new DefaultApplicationItem(id, type);
		item.setName(name);
		return item;
	}

	private AbstractResultsWriter newWriter() throws Exception {
		// Going through the factory with the MySQL driver class gives the writer a MySQL project
		// gets; the cast reaches AbstractResultsWriter's methods.
		return (AbstractResultsWriter) ResultsWriterFactory.getInstance().newInstance(DriverTemplate.MY_SQL.getDriverClass(), dataSource, "project-uuid", "Project");
	}

	/**
	 * Reads every row, with all its columns as JDBC objects, so results compare directly with
	 * List.of literals.
	 */
	private List<List<Object>> query(String sql) throws SQLException {
		final List<List<Object>> rows = new ArrayList<>();
		try (Connection cn = dataSource.getConnection(); Statement st = cn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				final List<Object> row = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private Object single(String sql) throws SQLException {
		// Returns the first column of the first row, as used for COUNT queries.
		return query(sql).get(0).get(0);
	}

	/** One suite run: its scenario, a failed and a passed test, then the suite's end. */
	private Future<Object> writeSuiteRun(AbstractResultsWriter writer, String scenarioName) {
		// Later calls take the scenario key as a future; it is passed as both parent and root of
		// each test run, which the children query reads as parent_id and root_id.
		final Future<Object> scenario = writer.getNextScenarioExecutionPk(suite, environment, null, null, scenarioName, "scenario-1", 1000L);
		writer.saveSuiteExecution(scenario, suite, null);
		writer.setLabel(scenario, "nightly");
		final Future<Object> failed = writer.getNextTestExecutionPk(test, environment, scenario, scenario, 1100L);
		// The summary's 3, 1 and "2" show up below as total_iterations 3, failed_count 1 and
		// failed_iterations "2".
		writer.saveTestExecution(failed, writer.getNextActionExecutionPk(null, null, test), new TestExecutionSummary(1200L, 100L, JobState.FAILED, 3, 1, "2"));
		final Future<Object> passed = writer.getNextTestExecutionPk(test, environment, scenario, scenario, 1300L);
		// The passed test has no failure list, so its failed_iterations is null and reads as ""
		// after fixNulls.
		writer.saveTestExecution(passed, writer.getNextActionExecutionPk(null, null, test), new TestExecutionSummary(1400L, 100L, JobState.SUCCESSFUL, 1, 0, null));
		// The end time 1500 is the end_time the suite query reads, and FAILED gives the status
		// "Failed".
		writer.saveExecutionTime(scenario, 1500L, 500L, JobState.FAILED);
		return scenario;
	}

	@Test
	void suiteRunIsWrittenWithItsTestsAndVerdicts() throws Exception {
		final AbstractResultsWriter writer = newWriter();
		final Object scenarioPk = writeSuiteRun(writer, "Scenario 1").get();
		// The writer is closed before the database is read, and its collected errors must be
		// empty.
		writer.close(false);
		assertTrue(writer.getWriterErrors().isEmpty(), writer.getWriterErrors().toString());

		// the suite execution, as the MySQL reader's scenario_executions query joins it
		assertEquals(List.of(List.of("Nightly", "suite-1", "Scenario 1", "scenario-1", "nightly", "Failed", 1000L, 1500L)),
				query("SELECT app.display, app.uniqueid, s.display, s.uniqueid, l.label, st.display, e.start_time, e.end_time "
						+ "FROM execution e JOIN scenario_execution sce ON sce.execution_id = e.id JOIN scenario s ON s.id = sce.scenario_id "
						+ "JOIN suite_execution sue ON sue.execution_id = e.id JOIN appmodelitem app ON app.id = sue.appmodelitem_id "
						+ "JOIN execution_label l ON l.execution_id = e.id JOIN status st ON st.id = e.status_id WHERE e.id = " + scenarioPk));

		// the tests below it, with the type, path and verdict that fetchChildrenSQL reads
		assertEquals(List.of(
				List.of(scenarioPk, scenarioPk, "test_resource", 3, "2", 1, "Failed", "Folder A", "Login", "Local"),
				List.of(scenarioPk, scenarioPk, "test_resource", 1, "", 0, "Passed", "Folder A", "Login", "Local")),
				fixNulls(query("SELECT e.parent_id, e.root_id, at.uniqueid, de.total_iterations, de.failed_iterations, de.failed_count, s.display, aip.display, ai.display, env.display "
						+ "FROM execution e JOIN detail_execution de ON de.execution_id = e.id JOIN appmodelitem ai ON ai.id = de.appmodelitem_id "
						+ "JOIN appmodeltype at ON at.id = ai.appmodeltype_id JOIN appmodelitem aip ON aip.id = ai.parent_id "
						+ "JOIN status s ON s.id = e.status_id JOIN appmodelitem env ON env.id = e.environment ORDER BY e.id")));
	}

	/**
	 * Turns SQL NULLs into empty strings, because List.of rejects null elements and so expected
	 * rows cannot hold null.
	 */
	private static List<List<Object>> fixNulls(List<List<Object>> rows) {
		for (List<Object> row : rows) {
			row.replaceAll(v -> v == null ? "" : v);
		}
		return rows;
	}

	@Test
	void keysAreReusedInsteadOfInsertedAgain() throws Exception {
		// The name is longer than 64 characters, so the stored scenario display is cut to its
		// first 64.
		final String longName = "Scenario with a name much longer than the sixty-four bytes that MySQL keeps";
		final AbstractResultsWriter first = newWriter();
		writeSuiteRun(first, longName);
		first.close(false);
		final AbstractResultsWriter second = newWriter();
		writeSuiteRun(second, longName);
		second.close(false);
		assertTrue(second.getWriterErrors().isEmpty(), second.getWriterErrors().toString());

		// A second writer for the same project finds the existing project row instead of adding
		// another.
		assertEquals(first.getProjectPk(), second.getProjectPk());
		assertEquals(1L, ((Number) single("SELECT COUNT(*) FROM project")).longValue());
		// each item, type, status and the cut scenario name stored once for both runs
		assertEquals(5L, ((Number) single("SELECT COUNT(*) FROM appmodelitem")).longValue());
		// Both runs use only two statuses, Failed and Passed.
		assertEquals(2L, ((Number) single("SELECT COUNT(*) FROM status")).longValue());
		assertEquals(List.of(List.of(longName.substring(0, 64))), query("SELECT display FROM scenario"));
		// Only executions are added for each run: 3 per run (the scenario and two tests) times two
		// runs gives 6.
		assertEquals(6L, ((Number) single("SELECT COUNT(*) FROM execution")).longValue());
	}

	@Test
	void batchedWritesAreSeenOnlyOnceCommitted() throws Exception {
		final AbstractResultsWriter writer = newWriter();
		// With batching on, writes stay unseen until commitBatch.
		writer.startBatching(1000);
		final Future<Object> scenario = writeSuiteRun(writer, "Scenario 1");
		scenario.get();
		writer.flush();
		// Even after waiting on the scenario key and flushing, no execution row is visible before
		// the commit.
		assertEquals(0L, ((Number) single("SELECT COUNT(*) FROM execution")).longValue());

		writer.commitBatch();
		writer.flush();
		// After the commit, the run's 3 executions (the scenario and two tests) are visible.
		assertEquals(3L, ((Number) single("SELECT COUNT(*) FROM execution")).longValue());

		writer.close(false);
		assertTrue(writer.getWriterErrors().isEmpty(), writer.getWriterErrors().toString());
	}

	@Test
	void syncFindsRenamedAndMovedItemsAndUpdatesThem() throws Exception {
		final AbstractResultsWriter writer = newWriter();
		writeSuiteRun(writer, "Scenario 1");
		// The flush stores the first run's items, so the sync below compares against stored names
		// and parents.
		writer.flush();

		// The test is renamed and moved to Folder B in the item tree only; the database still
		// holds Login under Folder A.
		test.setName("Log in");
		otherFolder.addChild(test);
		final Map<String, IApplicationItem> items = new HashMap<>();
		for (DefaultApplicationItem i : List.of(folder, otherFolder, suite, test, environment)) {
			items.put(i.getID(), i);
		}
		// A proxy stands in for the application model: it answers getItem from the map and returns
		// null for every other method.
		final IApplicationModel model = (IApplicationModel) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IApplicationModel.class},
				(proxy, method, args) -> "getItem".equals(method.getName()) ? items.get(args[0]) : null);

		final List<String> changes = new ArrayList<>();
		final CountDownLatch moved = new CountDownLatch(1);
		// The callback gets each item with its rename and move flags and its stored name and
		// parent, and issues rename and move on the writer itself.
		writer.updateAppmodelitems(model, (item, renamed, wasMoved, oldName, oldParentName) -> {
			if (renamed || wasMoved) {
				changes.add(item.getID() + " " + renamed + " " + wasMoved + " " + oldName + " " + oldParentName);
			}
			if (renamed) {
				writer.rename(item);
			}
			if (wasMoved) {
				// The move reports that it is done through the callback, which counts the latch
				// down.
				writer.move(item, moved::countDown);
			}
		});
		// Waits up to ten seconds for the move to finish before closing.
		assertTrue(moved.await(10, TimeUnit.SECONDS));
		writer.close(false);

		// Only the test changed, with both flags set, old name Login and old parent Folder A.
		assertEquals(List.of("test-1 true true Login Folder A"), changes);
		assertEquals(List.of(List.of("Log in", "Folder B")),
				query("SELECT i.display, p.display FROM appmodelitem i JOIN appmodelitem p ON p.id = i.parent_id WHERE i.uniqueid = 'test-1'"));
		assertFalse(writer.getWriterErrors().iterator().hasNext(), writer.getWriterErrors().toString());
	}
}
