package com.talnoro.eventmonitor;

import com.talnoro.config.Config;

/**
 * A source together with the settings and initial direction its monitors start with.
 */
public interface ConfiguredMonitorableEventSource extends MonitorableEventSource {

	void saveMonitorState(Config config);

	DirectionType getInitialDirection();
}
