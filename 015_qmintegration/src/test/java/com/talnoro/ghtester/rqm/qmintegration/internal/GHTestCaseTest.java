package com.talnoro.ghtester.rqm.qmintegration.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The test and project that a test case's description holds in its header, before the free text. */
class GHTestCaseTest {

	@Test
	void aDescriptionOverSeveralLinesKeepsTheTestAndProject() {
		GHTestCase testCase = new GHTestCase();
		testCase.setGhTestId("t-order");
		testCase.setGhProjectName("Shop");
		testCase.setDescription("Orders a book.\nPays by card.");

		assertEquals("t-order", testCase.getGhTestId());
		assertEquals("Shop", testCase.getGhProjectName());
		assertEquals("Orders a book.\nPays by card.", testCase.getDescription());
	}
}
