package com.greenhat.comms.catalog;

/** The reply to RunResource: the task that runs it, or why none does. */
public class RunResourceResponse extends Response {

	private static final long serialVersionUID = 1L;

	private int taskId = -1;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(final int taskId) {
		this.taskId = taskId;
	}
}
