package com.talnoro.ghTester.project.core;

/**
 * Raised when a project cannot be found, loaded, opened or logged on to.
 */
public class ProjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProjectException(String message) {
		super(message);
	}

	public ProjectException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProjectException(Throwable cause) {
		super(cause);
	}
}
