package com.talnoro.ghTester.system.console;

import com.talnoro.ghTester.runtime.ConsoleEvent;

/**
 * Called on the writing thread for every event. In StandardConsole this happens after the text has
 * been printed.
 */
public interface ConsoleListener
{
	/**
	 * The outputs of the console have changed in some way.
	 */
	public void outputChanged(ConsoleEvent newText);
}
