package com.talnoro.eventmonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the listener of each monitor id and hands events to it.
 */
public class MonitorEventSupport {

	private final Map<String, MonitorEventListener> m_listeners = new ConcurrentHashMap<String, MonitorEventListener>();

	public void addMonitor(String monitorId, MonitorEventListener listener) {
		m_listeners.put(monitorId, listener);
	}

	public boolean removeMonitor(String monitorId) {
		return m_listeners.remove(monitorId) != null;
	}

	/**
	 * @return false when no listener is registered under the id.
	 */
	public boolean fireEvent(String monitorId, UnmaskedMonitorEvent event) {
		MonitorEventListener listener = m_listeners.get(monitorId);
		if (listener == null) {
			return false;
		}
		listener.eventReceived(EventControllers.NONE, monitorId, event);
		return true;
	}
}
