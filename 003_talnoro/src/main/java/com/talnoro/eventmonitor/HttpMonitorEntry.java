package com.talnoro.eventmonitor;

import com.talnoro.config.Config;

/**
 * The entry of a monitored HTTP transport; MonitorEntryFactory picks it by the resource's
 * infrastructure type. It is saved and restored like any entry.
 */
public class HttpMonitorEntry extends DefaultMonitorEntry {

	public HttpMonitorEntry(String id, boolean enabled, boolean adHoc) {
		super(id, enabled, adHoc);
	}

	public static HttpMonitorEntry create(Config config) {
		return new HttpMonitorEntry(config.getString(MONITOR_ID), config.getBoolean(ENABLED, true), config.getBoolean(AD_HOC, false));
	}
}
