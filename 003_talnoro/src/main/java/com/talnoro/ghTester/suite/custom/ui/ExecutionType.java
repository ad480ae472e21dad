/*
 * Enumerates three execution modes: now, remotely and later.
 */
package com.talnoro.ghTester.suite.custom.ui;

public enum ExecutionType {
	RunNow,
	RunRemotely,
	RunLater;
}
