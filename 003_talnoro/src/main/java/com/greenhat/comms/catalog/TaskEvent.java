package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** A change of a task's phase, with its final state once it is complete. */
public class TaskEvent extends Message {

	private static final long serialVersionUID = 1L;

	public enum Phase {
		STARTED, INITIALISED, COMPLETE
	}

	public enum State {
		PASS, FAIL, CANCELLED
	}

	private Phase phase;
	private State state;
	private int taskId;

	public Phase getPhase() {
		return phase;
	}

	public void setPhase(final Phase phase) {
		this.phase = phase;
	}

	public State getState() {
		return state;
	}

	public void setState(final State state) {
		this.state = state;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(final int taskId) {
		this.taskId = taskId;
	}
}
