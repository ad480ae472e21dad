package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

import java.util.List;

/** Asks a running performance test task to run one iteration with the given tag values. */
public class RunIteration extends Message {

	private static final long serialVersionUID = 1L;

	private final Integer taskId;
	private final String iterationId;
	private final List<?> tagValues;

	public RunIteration(final Integer taskId, final String iterationId, final List<?> tagValues) {
		this.taskId = taskId;
		this.iterationId = iterationId;
		this.tagValues = tagValues;
	}

	public Integer getTaskId() {
		return taskId;
	}

	public String getIterationId() {
		return iterationId;
	}

	public List<?> getTagValues() {
		return tagValues;
	}
}
