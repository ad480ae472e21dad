package com.talnoro.ghTester.recordingstudio.extensions;

import com.talnoro.eventmonitor.EventMonitorGUIFactory;

/*
 * This is the extension point to describe elements that can provide source events to the event monitor
 */
public class MonitorableSourcePlugin {
	/**
	 * The class object itself serves as the extension point identifier, so no separate string key
	 * is needed.
	 */
	public static final Class<MonitorableSourcePlugin> EXTENSION_POINT_ID = MonitorableSourcePlugin.class;

	private final String m_sourceType;
	private final EventMonitorGUIFactory m_factory;

	public MonitorableSourcePlugin(String sourceType, EventMonitorGUIFactory factory) {
		m_sourceType = sourceType;
		m_factory = factory;
	}

	public EventMonitorGUIFactory getFactory() {
		return m_factory;
	}

	public String getSourceType() {
		return m_sourceType;
	}
}
