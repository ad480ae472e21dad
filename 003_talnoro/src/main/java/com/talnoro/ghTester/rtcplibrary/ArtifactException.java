package com.talnoro.ghTester.rtcplibrary;

/**
 * Raised when an artifact's metadata lacks a part that every artifact must have.
 */
public class ArtifactException extends Exception {

	private static final long serialVersionUID = 1L;

	public ArtifactException(String message) {
		super(message);
	}
}
