package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

/**
 * An event as it arrived from its source, before any data mask has been applied to its message.
 */
public interface UnmaskedMonitorEvent extends MonitorEvent {

	A3Message getUnmaskedMessage();
}
