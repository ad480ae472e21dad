package com.talnoro.ghTester.results.model.unitOutput;

/**
 * A JUnit test case: one test or stub run, with its console output and, when it failed, its
 * failure.
 */
public class TestCase {

	public String name;
	public String classname;
	public double time;
	public String stdout;
	public String stderr;
	public Failure failure;

	public String getName() {
		return name;
	}

	public String getClassname() {
		return classname;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public String getStdout() {
		return stdout;
	}

	public String getStderr() {
		return stderr;
	}

	/**
	 * @return the failure, or null when the run passed
	 */
	public Failure getFailure() {
		return failure;
	}

	public void setFailure(Failure failure) {
		this.failure = failure;
	}
}
