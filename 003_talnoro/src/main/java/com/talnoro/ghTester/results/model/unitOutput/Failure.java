package com.talnoro.ghTester.results.model.unitOutput;

/**
 * The failure element of a failed JUnit test case.
 */
public class Failure {

	public String message;
	public String type;

	public String getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}
}
