/*
 * Kinds of log that span creation and flag setting distinguish.
 */
package com.talnoro.ghTester.runtime.logging;

public enum LogType {
	Action,
	Container,
	EnvironmentTask,
	Iteration,
	Receive,
	Scenario,
	Send,
	Stub,
	Suite,
	Summary,
	Test,
	UserAction,
	Wait
}
