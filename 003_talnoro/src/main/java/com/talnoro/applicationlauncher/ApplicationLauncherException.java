package com.talnoro.applicationlauncher;

/**
 * A file or address could not be opened.
 */
public class ApplicationLauncherException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationLauncherException(String message, Throwable cause) {
		super(message, cause);
	}
}
