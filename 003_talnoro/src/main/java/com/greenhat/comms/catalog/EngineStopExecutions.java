/*
 * Holds only the ids of the executions to stop, kept as the caller's list without a copy, so the
 * list must be serializable for the message to be sent.
 */
package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

import java.util.List;

/** Asks an engine to stop executions. */
public class EngineStopExecutions extends Message {

	private static final long serialVersionUID = 1L;

	private final List<String> executionIds;

	public EngineStopExecutions(final List<String> executionIds) {
		this.executionIds = executionIds;
	}

	public List<String> getExecutionIds() {
		return executionIds;
	}
}
