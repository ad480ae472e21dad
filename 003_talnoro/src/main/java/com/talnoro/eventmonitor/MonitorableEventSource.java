package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;

/**
 * A source whose events can be recorded under a monitor id.
 */
public interface MonitorableEventSource {

	void addMonitor(String id, Config config, MonitorEventListener listener, DirectionType initialDirection, SecurityContext securityContext) throws EventMonitorException;

	boolean removeMonitor(String monitorId) throws EventMonitorException;

	String getMonitorSourceType();
}
