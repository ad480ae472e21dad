package com.talnoro.ghTester.results.model.unitOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JUnit test suite: one scenario run, with its test and stub runs as test cases keyed by their
 * execution id, in the order they started.
 */
public class TestSuite {

	public String name = "";
	public long tests;
	public long failures;
	public long errors;
	public double time;
	public Map<Long, TestCase> testCases = Collections.synchronizedMap(new LinkedHashMap<Long, TestCase>());

	public String getName() {
		return name;
	}

	public long getTests() {
		return tests;
	}

	public void setTests(long tests) {
		this.tests = tests;
	}

	public long getFailures() {
		return failures;
	}

	public void setFailures(long failures) {
		this.failures = failures;
	}

	public long getErrors() {
		return errors;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public Map<Long, TestCase> getTestCases() {
		return testCases;
	}

	/**
	 * @return the test cases in the order they were added; a copy, for writing out
	 */
	public List<TestCase> getTestCasesList() {
		synchronized (testCases) {
			return new ArrayList<TestCase>(testCases.values());
		}
	}
}
