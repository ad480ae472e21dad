/*
 * Checked exception for an invalid publish-stub filter, built from a message or wrapping another
 * exception.
 */
package com.talnoro.ghTester.stub.publish;

public class InvalidPublishStubFilterException extends Exception {

	/**
	 * eclipse magic number
	 */
	private static final long serialVersionUID = 1L;

	public InvalidPublishStubFilterException(String string) {
		super(string);
	}

	public InvalidPublishStubFilterException(Exception e) {
		super(e);
	}
}
