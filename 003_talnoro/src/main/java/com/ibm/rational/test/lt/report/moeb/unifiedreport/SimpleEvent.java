/*
 * A plain bean for one report event. It holds identifiers, start and end timestamps, an optional
 * execution time, a status and a description. It also links to its properties through
 * AdditionalDetails and to its enclosing called-script container through CallScriptEvent.
 */
package com.ibm.rational.test.lt.report.moeb.unifiedreport;

/** An event of a test in the unified report: its times, verdict, text and properties. */
public class SimpleEvent {

	private String eventUid;
	private String testUId;
	/**
	 * Primitive longs, so both timestamps read 0 when they were never set.
	 */
	private long startTimestamp;
	private long endTimestamp;
	/**
	 * A boxed Long, unlike the timestamps, so it stays null until set. Unboxing what
	 * getExecutionTime returns in that case throws NullPointerException.
	 */
	private Long executionTime;
	private String status;
	private String description;
	private AdditionalDetails additionalDetails;
	/**
	 * CallScriptEvent in turn holds a list of SimpleEvent. An event and its container can
	 * therefore refer to each other, and any recursive walk over them must allow for that.
	 */
	private CallScriptEvent containerEvent;

	public String getEventUid() {
		return eventUid;
	}

	public void setEventUid(String eventUid) {
		this.eventUid = eventUid;
	}

	public String getTestUId() {
		return testUId;
	}

	public void setTestUId(String testUId) {
		this.testUId = testUId;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public Long getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Long executionTime) {
		this.executionTime = executionTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AdditionalDetails getAdditionalDetails() {
		return additionalDetails;
	}

	public void setAdditionalDetails(AdditionalDetails additionalDetails) {
		this.additionalDetails = additionalDetails;
	}

	public CallScriptEvent getContainerEvent() {
		return containerEvent;
	}

	public void setContainerEvent(CallScriptEvent containerEvent) {
		this.containerEvent = containerEvent;
	}
}
