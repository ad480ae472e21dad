package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** Sent when an iteration of a performance test could not run because no thread was free. */
public class NoThreadToRunIterationEvent extends Message {

	private static final long serialVersionUID = 1L;

	private final String iterationId;
	private final int taskId;

	public NoThreadToRunIterationEvent(final String iterationId, final int taskId) {
		this.iterationId = iterationId;
		this.taskId = taskId;
	}

	public String getIterationId() {
		return iterationId;
	}

	public int getTaskId() {
		return taskId;
	}
}
