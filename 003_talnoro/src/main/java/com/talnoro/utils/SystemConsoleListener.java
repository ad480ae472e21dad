package com.talnoro.utils;

/**
 * Told of each line written to standard output or standard error.
 */
public interface SystemConsoleListener {

	void onMessage(SystemConsoleEvent event);

	/** The console's text is to be cleared. */
	void clearConsole(SystemConsoleEvent event);
}
