/*
 * Console event categories; StandardConsole prints ERROR to stderr, others to stdout.
 */
package com.talnoro.ghTester.system.console;

public enum ConsoleCategory {

	SUCCESS,
	ERROR,
	INFORMATION,
	WARNING;

}
