package com.talnoro.tools;

/**
 * What is done when a message with a given command arrives from the linked application.
 */
public interface Command {

	/**
	 * @throws IllegalArgumentException if the arguments do not suit the command
	 */
	void validateArguments(String[] arguments) throws IllegalArgumentException;

	void execute(String command, String[] arguments) throws Exception;
}
