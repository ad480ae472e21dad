/*
 * Reports the output tag values from one iteration, naming both the iteration and its task so the
 * receiver can match them.
 */
package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

import java.util.List;

/** The values of the output tags at the end of an iteration. */
public class TagValuesEvent extends Message {

	private static final long serialVersionUID = 1L;

	private final String iterationId;
	private final int taskId;
	/**
	 * Values are sent as plain objects, so each one must be serializable for the event to be sent.
	 */
	private final List<Object> values;

	public TagValuesEvent(final String iterationId, final int taskId, final List<Object> values) {
		this.iterationId = iterationId;
		this.taskId = taskId;
		this.values = values;
	}

	public String getIterationId() {
		return iterationId;
	}

	public int getTaskId() {
		return taskId;
	}

	public List<Object> getValues() {
		return values;
	}
}
