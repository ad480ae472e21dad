/*
 * Records one timing point of a performance test iteration. The constructor is private, so each
 * event comes from one of four factory methods, one per Type, and each method fills only the
 * fields that fit its type. Start events leave duration at 0 and status null. Only the two end
 * events carry a duration and a Status, and only the timed section events carry a section name.
 */
package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** A timing point of an iteration: the iteration or one of its timed sections started or ended. */
public class TimingEvent extends Message {

	private static final long serialVersionUID = 1L;

	public enum Type {
		ITERATION_STARTED, ITERATION_ENDED, TIMED_SECTION_ENTERED, TIMED_SECTION_EXITED
	}

	public enum Status {
		PASSED, FAILED, TIMED_OUT
	}

	private final Type type;
	private final String iterationId;
	private final int taskId;
	private final String resource;
	/**
	 * timestamp and duration are longs that are passed through unchanged, in whatever units the
	 * sender uses.
	 */
	private final long timestamp;
	private final String name;
	private final long duration;
	private final Status status;

	/**
	 * It is private so that type and the fields that are set always agree; a new Type needs a
	 * factory of its own.
	 */
	private TimingEvent(final Type type, final String iterationId, final int taskId, final String resource,
			final long timestamp, final String name, final long duration, final Status status) {
		this.type = type;
		this.iterationId = iterationId;
		this.taskId = taskId;
		this.resource = resource;
		this.timestamp = timestamp;
		this.name = name;
		this.duration = duration;
		this.status = status;
	}

	public static TimingEvent forIterationStarted(final String iterationId, final int taskId, final String resource,
			final long timestamp) {
		// An iteration start has no section name, no duration yet and no outcome, hence null, 0
		// and null.
		return new TimingEvent(Type.ITERATION_STARTED, iterationId, taskId, resource, timestamp, null, 0, null);
	}

	public static TimingEvent forIterationEnded(final String iterationId, final int taskId, final String resource,
			final long timestamp, final long duration, final Status status) {
		return new TimingEvent(Type.ITERATION_ENDED, iterationId, taskId, resource, timestamp, null, duration, status);
	}

	public static TimingEvent forTimedSectionEntered(final String iterationId, final int taskId, final String resource,
			final long timestamp, final String name) {
		return new TimingEvent(Type.TIMED_SECTION_ENTERED, iterationId, taskId, resource, timestamp, name, 0, null);
	}

	public static TimingEvent forTimedSectionExited(final String iterationId, final int taskId, final String resource,
			final long timestamp, final String name, final long duration, final Status status) {
		return new TimingEvent(Type.TIMED_SECTION_EXITED, iterationId, taskId, resource, timestamp, name, duration, status);
	}

	public Type getType() {
		return type;
	}

	public String getIterationId() {
		return iterationId;
	}

	public int getTaskId() {
		return taskId;
	}

	public String getResource() {
		return resource;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getName() {
		return name;
	}

	public long getDuration() {
		return duration;
	}

	public Status getStatus() {
		return status;
	}
}
