package com.talnoro.eventmonitor;

import com.talnoro.config.Config;
import com.talnoro.problems.ProblemsModel;

/**
 * The entry of any monitored resource; saved as monitor_id, enabled and adHoc.
 */
public class DefaultMonitorEntry implements MonitorEntry {

	static final String MONITOR_ID = "monitor_id";
	static final String ENABLED = "enabled";
	static final String AD_HOC = "adHoc";

	private final String m_id;
	private volatile boolean m_enabled;
	private final boolean m_adHoc;
	private final ProblemsModel m_problems = new ProblemsModel();

	public DefaultMonitorEntry(String id, boolean enabled, boolean adHoc) {
		m_id = id;
		m_enabled = enabled;
		m_adHoc = adHoc;
	}

	/**
	 * An entry saved without an enabled flag is enabled.
	 */
	public static DefaultMonitorEntry create(Config config) {
		return new DefaultMonitorEntry(config.getString(MONITOR_ID), config.getBoolean(ENABLED, true), config.getBoolean(AD_HOC, false));
	}

	@Override
	public String getId() {
		return m_id;
	}

	@Override
	public boolean isEnabled() {
		return m_enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}

	@Override
	public boolean isAdHoc() {
		return m_adHoc;
	}

	/**
	 * An entry without an id names no resource, so nothing can be monitored for it.
	 */
	@Override
	public boolean isValid() {
		return m_id != null && !m_id.trim().isEmpty();
	}

	@Override
	public ProblemsModel getProblems() {
		return m_problems;
	}

	@Override
	public void saveState(Config config) {
		config.set(MONITOR_ID, m_id);
		config.set(ENABLED, m_enabled);
		config.set(AD_HOC, m_adHoc);
	}
}
