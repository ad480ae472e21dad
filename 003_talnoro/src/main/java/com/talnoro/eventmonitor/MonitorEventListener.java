package com.talnoro.eventmonitor;

/**
 * Receives the events of the monitors it was registered with.
 */
public interface MonitorEventListener {

	void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event);

	/**
	 * A problem or a notice of a monitor; level is a log level number.
	 */
	void information(String monitorId, String details, int level, Throwable cause);
}
