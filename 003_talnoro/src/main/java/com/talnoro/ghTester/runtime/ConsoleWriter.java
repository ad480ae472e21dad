package com.talnoro.ghTester.runtime;

/**
 * ConsoleLogService calls writeToConsole while holding its own lock.
 */
public interface ConsoleWriter {
	/**
	 * Level of console output
	 */
	public enum Level {
		NONE, NORMAL, DEBUG
	}

	/**
	 * Write a message to the console
	 * 
	 * @param event
	 *            a console event
	 */
	void writeToConsole(ConsoleEvent event);
}
