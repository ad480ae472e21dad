/*
 * An unchecked exception meaning the server could not start listening, carrying either a fixed
 * message or the IOException that caused it.
 */
package com.talnoro.ghTester.socket;

import java.io.IOException;

/**
 * Server creation failed exception.
 */
public class ServerCreationFailedException extends  RuntimeException{
	private static final long serialVersionUID = 1L;

	public ServerCreationFailedException() {
		super("Failed to open a port to listen on, are all the ports in use?");
	}

	public ServerCreationFailedException(IOException e) {
		super(e);
	}
}
