package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** Stops a running task of a remote workspace. */
public class StopTask extends Message {

	private static final long serialVersionUID = 1L;

	private final int taskId;

	public StopTask(final int taskId) {
		this.taskId = taskId;
	}

	public int getTaskId() {
		return taskId;
	}
}
