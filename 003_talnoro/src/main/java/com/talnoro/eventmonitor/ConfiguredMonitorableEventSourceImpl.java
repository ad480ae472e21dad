/*
 * Wraps a monitorable event source, passing addMonitor, removeMonitor and getMonitorSourceType to
 * it unchanged, and adds a fixed initial direction and a configuration. saveMonitorState copies
 * the held configuration into the target, and leaves the target untouched when none was given.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;

/**
 * Delegates to its source; saveMonitorState copies the configuration it was given.
 */
public class ConfiguredMonitorableEventSourceImpl implements ConfiguredMonitorableEventSource {

	private final MonitorableEventSource m_source;
	private final Config m_config;
	private final DirectionType m_initialDirection;

	public ConfiguredMonitorableEventSourceImpl(MonitorableEventSource source, Config config, DirectionType initialDirection) {
		m_source = source;
		m_config = config;
		m_initialDirection = initialDirection;
	}

	@Override
	public void saveMonitorState(Config config) {
		if (m_config != null) {
			m_config.copyTo(config);
		}
	}

	@Override
	public DirectionType getInitialDirection() {
		return m_initialDirection;
	}

	@Override
	public void addMonitor(String id, Config config, MonitorEventListener listener, DirectionType initialDirection, SecurityContext securityContext) throws EventMonitorException {
		// Forwards the direction the caller passes, not m_initialDirection.
		m_source.addMonitor(id, config, listener, initialDirection, securityContext);
	}

	@Override
	public boolean removeMonitor(String monitorId) throws EventMonitorException {
		return m_source.removeMonitor(monitorId);
	}

	@Override
	public String getMonitorSourceType() {
		return m_source.getMonitorSourceType();
	}
}
