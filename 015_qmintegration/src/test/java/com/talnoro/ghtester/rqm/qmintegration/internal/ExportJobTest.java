/*
 * Runs ExportJob against an RqmServerStandIn, with a project, tests and environments built from
 * lightweight proxies, then inspects the test cases and remote scripts the server holds. export()
 * waits for the job to finish and returns its status. The first test exports twice to check that
 * the counts stay the same; the second uses a project title that matches no project.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.impl.DefaultApplicationItem;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghtester.rqm.common.RQMConnection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import standin.rqm.RqmServerStandIn;

/**
 * The export of 015 writes each chosen test as an RQM test case with one remote script for each chosen
 * environment, here to the RQM stand-in; a test exported again updates its test case and scripts.
 */
class ExportJobTest {

	/**
	 * Each call returns the answer stored under the method's name, whatever its arguments.
	 * Unlisted methods return null, which fails with a NullPointerException when the return type
	 * is primitive.
	 */
	private static <T> T answering(Class<T> type, Map<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(ExportJobTest.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answers.get(method.getName())));
	}

	private static IApplicationItem test(String id, String name) {
		final DefaultApplicationItem item = new DefaultApplicationItem(id, "test_resource");
		item.setName(name);
		return item;
	}

	private static Environment environment(String id, String name) {
		return answering(Environment.class, Map.of("getId", id, "getName", name));
	}

	private static IStatus export(RqmServerStandIn rqm, String rqmProject, List<IApplicationItem> tests, List<Environment> environments,
			ByteArrayOutputStream log) throws Exception {
		final ProjectDefinition definition = ProjectDefinition.createNew();
		definition.setName("Shop");
		// Only the project definition, id and application model are answered, and the empty map
		// makes every model call return null.
		final Project project = answering(Project.class, Map.of("getProjectDefinition", definition, "getId", "shop-1",
				"getApplicationModel", answering(IApplicationModel.class, Map.of())));
		final RQMConnection connection = new RQMConnection(rqm.getUrl(), "alice", "secret", rqmProject, false, null,
				RQMConnection.AuthType.BASIC, null, null, null);
		final ExportJob job = new ExportJob(connection, new ArrayList<>(tests), new ArrayList<>(environments), new PrintStream(log, true), null, project);
		// join blocks until the job is done, so getResult holds the final status.
		job.schedule();
		job.join();
		return job.getResult();
	}

	@Test
	void testsAreExportedAsTestCasesWithAScriptForEachEnvironmentAndUpdatedWhenExportedAgain() throws Exception {
		try (RqmServerStandIn rqm = new RqmServerStandIn(0)) {
			rqm.user("alice", "secret").project("quality", "Quality Project");
			final List<Environment> environments = List.of(environment("env-dev", "Dev.ghe"), environment("env-test", "Test.ghe"));
			final ByteArrayOutputStream log = new ByteArrayOutputStream();

			final IStatus status = export(rqm, "Quality Project", List.of(test("t-order", "Order"), test("t-refund", "Refund")),
					environments, log);

			assertTrue(status.isOK(), status + " " + status.getException() + "\n" + log);
			assertEquals(2, rqm.ids("quality", "testcase").size());
			// Two tests times two environments give four scripts.
			assertEquals(4, rqm.ids("quality", "remotescript").size());
			final String testCase = rqm.ids("quality", "testcase").stream().map(id -> rqm.resource("quality", "testcase", id))
					.filter(xml -> xml.contains("#greenhat.tester.test=t-order")).findFirst().orElseThrow();
			assertTrue(testCase.contains("#greenhat.tester.project=Shop") && testCase.contains(">Order</"), testCase);
			// The greedy leading .* makes this take the id of the last remotescript href in the
			// test case.
			final String href = testCase.replaceFirst("(?s).*remotescript href=\"[^\"]*/remotescript/([^\"]+)\".*", "$1");
			final String script = rqm.resource("quality", "remotescript", href);
			// The script names the project, the test id and the project id shop-1.
			assertTrue(script.contains(">Shop</") && script.contains(">t-order</") && script.contains(">shop-1</"), script);

			// Re-exports one of the two tests to one of the two environments.
			assertTrue(export(rqm, "Quality Project", List.of(test("t-order", "Order")), environments.subList(0, 1), log).isOK(), log.toString());
			// Counts are unchanged: no test case or script is added, and none is removed.
			assertEquals(2, rqm.ids("quality", "testcase").size());
			assertEquals(4, rqm.ids("quality", "remotescript").size());
			assertTrue(log.toString().contains("Re-exporting 1 tests"), log.toString());
		}
	}

	@Test
	void anUnknownRqmProjectFailsTheExportBeforeAnythingIsWritten() throws Exception {
		try (RqmServerStandIn rqm = new RqmServerStandIn(0)) {
			rqm.user("alice", "secret").project("quality", "Quality Project");

			// Quality matches no project title exactly, so the alias lookup fails and the job ends
			// before any test case is written.
			final IStatus status = export(rqm, "Quality", List.of(test("t-order", "Order")), List.of(environment("env-dev", "Dev.ghe")),
					new ByteArrayOutputStream());

			assertEquals(IStatus.ERROR, status.getSeverity());
			assertTrue(status.getException().getMessage().contains("Failed to convert project name to an alias"), status.toString());
			assertTrue(rqm.ids("quality", "testcase").isEmpty());
		}
	}
}
