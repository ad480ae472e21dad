package com.talnoro.ghTester.system.console;

import com.talnoro.ghTester.runtime.ConsoleEvent;

/**
 * Defines the base methods that all Consoles should support. Refer to the
 * implementations for additional options.
 */
public interface Console {
	/**
	 * Add the given listener to the list of listeners.
	 * 
	 * @param console
	 *            the new console listener.
	 */
	public void addConsoleListener(ConsoleListener console);

	/**
	 * Remove the given listener from the list of listeners.
	 * 
	 * @param console
	 *            the console that will no longer be a console listener.
	 */
	public void removeConsoleListener(ConsoleListener console);

	/**
	 * Writes the rendered message of the given event followed by a line break.
	 * 
	 * @param event
	 *            The context in which a message is transmitted.
	 */
	public void writeln(ConsoleEvent event);

	/**
	 * Releases any resources associated with this console.
	 */
	public void dispose();
}
