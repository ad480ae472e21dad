/*
 * Checks the model of an executed suite run. Its tree is a suite whose first child is its
 * scenario, and the scenario holds two tests and a stub. suiteRun builds that tree, and each
 * constructor links its node to the parent passed in. The tests read URIs, durations, verdicts,
 * counts, labels and tree-path identities from the tree. Two trees built for the same scenario id
 * must give equal identities.
 */
package com.talnoro.ghTester.results.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.runtime.jobs.JobState;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A suite run as the results readers build it: suite, its scenario, and the tests and stubs under
 * the scenario, each with its verdict.
 */
class ExecutedDetailsTest {

	/**
	 * The login test's 4 iterations and failure list "2,4" give 2 fails and 2 passes, as asserted
	 * below.
	 */
	private static ExecutedSuiteDetails suiteRun(long scenarioExecutionId) {
		ExecutedSuiteDetails suite = new ExecutedSuiteDetails(null, "Project/Suites/Nightly", "suite-1", null, null, null);
		ExecutedScenarioDetails scenario = new ExecutedScenarioDetails(suite, scenarioExecutionId, "scenario-1", "Nightly", 1000L, 9000L, null, JobState.FAILED);
		new ExecutedTestDetails(scenario, 11L, "Project/Tests/Login", 1000L, 2000L, 4, "2,4", null, JobState.FAILED, "test-1", null, "QA");
		new ExecutedTestDetails(scenario, 12L, "Project/Tests/Logout", 2000L, 3000L, 3, null, null, JobState.SUCCESSFUL, "test-2", null, "QA");
		new ExecutedStubDetails(scenario, 13L, "Project/Stubs/Bank", 1000L, 9000L, 1, null, null, JobState.SUCCESSFUL, "stub-1", null);
		return suite;
	}

	@Test
	void suiteRunTakesItsExecutionAndResultFromItsScenario() {
		ExecutedSuiteDetails suite = suiteRun(42L);
		ExecutedScenarioDetails scenario = suite.getExecutedScenarioDetails();

		assertSame(suite.getChildren().get(0), scenario);
		// The suite's URI uses the scenario's execution id, 42, not an id of its own.
		assertEquals("scenario-execution-data:42", suite.getURI().toString());
		// The duration is the scenario's end 9000 minus its start 1000, giving 8000.
		assertEquals(Long.valueOf(8000L), suite.getResult().getDuration());
		assertEquals(JobState.FAILED, suite.getResult().getOverallStatus());
		// The label drops the leading "Project/" from the suite's path.
		assertEquals("Suites/Nightly", suite.getDisplayLabel());
	}

	@Test
	void testsCarryTheirVerdictAndFindTheirScenarioAndSuite() {
		ExecutedSuiteDetails suite = suiteRun(42L);
		List<AbstractExecutedResourceDetails> runs = suite.getExecutedScenarioDetails().getChildren();
		ExecutedTestDetails login = (ExecutedTestDetails) runs.get(0);
		ExecutedTestDetails logout = (ExecutedTestDetails) runs.get(1);

		assertEquals(Integer.valueOf(2), login.getResult().getNumOfFails());
		assertEquals(Integer.valueOf(2), login.getResult().getNumOfPasses());
		assertEquals(JobState.FAILED, login.getResult().getOverallStatus());
		// With no failure list, all 3 iterations of logout count as passes.
		assertEquals(Integer.valueOf(3), logout.getResult().getNumOfPasses());
		assertEquals("test-execution-data:11", login.getURI().toString());
		// Tests and stubs use different URI schemes for the same kind of id.
		assertEquals("stub-execution-data:13", runs.get(2).getURI().toString());
		assertEquals("QA", login.getEnvironmentDisplayName());
		assertSame(suite, AbstractExecutedResourceDetails.getRootSuiteDetails(login));
		assertSame(suite.getExecutedScenarioDetails(), login.getExecutedScenarioDetails());
	}

	@Test
	void treePathIdentitiesMatchAcrossReloadsButNotAcrossKinds() {
		ExecutedSuiteDetails first = suiteRun(42L);
		ExecutedSuiteDetails reloaded = suiteRun(42L);
		List<AbstractExecutedResourceDetails> a = first.getExecutedScenarioDetails().getChildren();
		List<AbstractExecutedResourceDetails> b = reloaded.getExecutedScenarioDetails().getChildren();

		assertEquals(first.getExecutedScenarioDetails().getTreePathIdentity(), reloaded.getExecutedScenarioDetails().getTreePathIdentity());
		assertEquals(a.get(0).getTreePathIdentity(), b.get(0).getTreePathIdentity());
		assertEquals(a.get(0).getTreePathIdentity().hashCode(), b.get(0).getTreePathIdentity().hashCode());
		assertNotEquals(a.get(0).getTreePathIdentity(), a.get(1).getTreePathIdentity());
		// The suite and its scenario must not share an identity, though both stem from execution
		// 42.
		assertNotEquals(first.getTreePathIdentity(), first.getExecutedScenarioDetails().getTreePathIdentity());
		assertTrue(a.get(2).getTreePathIdentity() instanceof ExecutedBaseDetails.Key);
	}

	@Test
	void notesComeFromTheStoreAndNoStoreMeansNoNotes() {
		ExecutedSuiteDetails suite = suiteRun(42L);
		NotesProperty store = new NotesProperty() {
			private String text;
			public String getNotes() { return text; }
			public void setNotes(String t) { text = t; }
			public boolean hasNotes() { return text != null; }
		};
		ExecutedTestDetails noted = new ExecutedTestDetails(suite.getExecutedScenarioDetails(), 14L, "T", 1L, 2L, 1, null, null, JobState.SUCCESSFUL, "t", store, null);
		// The notes are set after the test is built, so the test must read the store when asked,
		// not copy it when built.
		store.setNotes("flaky");

		assertTrue(noted.hasNotes());
		assertEquals("flaky", noted.getNotes());
		// Login was built with a null store and reports no notes.
		assertEquals(false, ((ExecutedTestDetails) suite.getExecutedScenarioDetails().getChildren().get(0)).hasNotes());
	}
}
