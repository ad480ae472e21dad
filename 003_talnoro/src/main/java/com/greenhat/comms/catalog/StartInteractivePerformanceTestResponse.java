/*
 * Replies to the start request with the new task's id and, where tags were rejected, their names
 * in invalidTags; the correlation id, code and error come from Response.
 */
package com.greenhat.comms.catalog;

import java.util.List;

/** The reply to StartInteractivePerformanceTest: the task, or why it did not start. */
public class StartInteractivePerformanceTestResponse extends Response {

	private static final long serialVersionUID = 1L;

	private final int taskId;
	private final List<String> invalidTags;

	public StartInteractivePerformanceTestResponse(final String correlationId, final int taskId,
			final ResponseCode responseCode, final List<String> invalidTags, final String error) {
		super(correlationId, responseCode, error);
		this.taskId = taskId;
		this.invalidTags = invalidTags;
	}

	public int getTaskId() {
		return taskId;
	}

	public List<String> getInvalidTags() {
		return invalidTags;
	}
}
