/*
 * Holds one IDoc message with its description, timestamp and ID as a monitor event whose fields
 * are set once in the constructor.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.eventmonitor.MonitorEvent;

class IDocMonitorEvent implements MonitorEvent {

	final String name;
	final String description;
	final A3Message idoc;
	final long timestamp;
	final String idocId;
	
	IDocMonitorEvent(String name, String description, A3Message idoc, long timestamp, String idocId) {
		this.name = name;
		this.description = description;
		this.idoc = idoc;
		this.timestamp = timestamp;
		this.idocId = idocId;
	}
	
	@Override
	public A3Message getUnMaskedA3Message() {
		return idoc;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the IDoc ID, so events built with the same idocId share one correlation value.
	 */
	@Override
	public String getCorrelationValue() {
		return idocId;
	}

	/**
	 * Every instance reports the same constant action type, whatever message it holds.
	 */
	@Override
	public String getGHTesterActionType() {
		return "subscribe_action";
	}
}
