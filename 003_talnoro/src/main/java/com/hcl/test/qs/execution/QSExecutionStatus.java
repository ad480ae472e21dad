package com.hcl.test.qs.execution;

import com.hcl.test.qs.ExecutionInstance;

import java.net.MalformedURLException;
import java.net.URL;

/** Reports the status of an execution to the server, at the execution's status address. */
public class QSExecutionStatus {

	private final ExecutionInstance server;

	public QSExecutionStatus(String statusURL) throws MalformedURLException {
		this.server = new ExecutionInstance(new URL(statusURL));
	}

	public ExecutionInstance getServer() {
		return server;
	}
}
