package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

/**
 * One recorded event: its message, description, time, correlation value and the action type
 * (the direction) it was recorded with.
 */
public interface MonitorEvent {

	A3Message getUnMaskedA3Message();

	String getDescription();

	long getTimestamp();

	String getCorrelationValue();

	String getGHTesterActionType();
}
