/*
 * Mutable holder for one recorded HTTP event, with a long timestamp, a correlation id and the
 * HttpEvent itself. It has no constructor of its own, so all fields stay at their defaults (0 and
 * null) until the setters are called.
 */
package com.talnoro.ghTester.project.automationserver.events;

public class RecordedEvent {

	private long timestamp;
	private String correlationId;
	private HttpEvent httpEvent;

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getCorrelationId() {
		return this.correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public HttpEvent getHttpEvent() {
		return this.httpEvent;
	}

	public void setEvent(HttpEvent httpEvent) {
		this.httpEvent = httpEvent;
	}

	@Override
	public String toString() {
		// Builds a one-line summary in field order; a null correlationId or httpEvent appears as
		// the text null, and httpEvent is shown through its own toString.
		StringBuilder builder = new StringBuilder();
		builder.append("RecordedEvent [timestamp=");
		builder.append(this.timestamp);
		builder.append(", correlationId=");
		builder.append(this.correlationId);
		builder.append(", httpEvent=");
		builder.append(this.httpEvent);
		builder.append("]");
		return builder.toString();
	}
}
