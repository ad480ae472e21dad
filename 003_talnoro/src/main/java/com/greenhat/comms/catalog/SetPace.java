package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** Sets the pace of a running performance test task: a target number of iterations a period. */
public class SetPace extends Message {

	private static final long serialVersionUID = 1L;

	private final Integer taskId;
	private final Integer target;
	private final Integer period;

	public SetPace(final Integer taskId, final Integer target, final Integer period) {
		this.taskId = taskId;
		this.target = target;
		this.period = period;
	}

	public Integer getTaskId() {
		return taskId;
	}

	public Integer getTarget() {
		return target;
	}

	public Integer getPeriod() {
		return period;
	}
}
