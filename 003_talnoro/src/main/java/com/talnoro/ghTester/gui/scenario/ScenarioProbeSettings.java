/*
 * Holds the probe warm-up and cool-down times, each kept as text with a TimeUnit, together with a
 * map of probe usage lists keyed by string. saveState and restoreState map these values to Config
 * keys. Missing values fall back to 15 seconds.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.resourceviewer.probetree.ProbeUsageSerialiser;
import com.talnoro.ghTester.performance.TimeUnit;
import com.talnoro.ghTester.probe.model.ProbeResourceReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenarioProbeSettings {
	private static final String CONFIG_PROBE_WARM_UP_TIME = "probeWarmUpTime";
	private static final String CONFIG_PROBE_WARM_UP_UNIT = "probeWarmUpUnits";
	private static final String CONFIG_PROBE_COOL_DOWN_TIME  = "probeCoolDownTime";
	private static final String CONFIG_PROBE_COOL_DOWN_UNIT  = "probeCoolDownUnits";

	/**
	 * The times are strings because they travel to and from a text field; this "15" matches the
	 * text ScenarioProbeTimingPanel puts in its fields.
	 */
	private static final String DEFAULT_PROBE_WARM_UP = "15";
	private static final String DEFAULT_PROBE_COOL_DOWN = "15";

	private String m_probeWarmUpTime = DEFAULT_PROBE_WARM_UP;
	private String m_probeCoolDownTime = DEFAULT_PROBE_COOL_DOWN;
	private TimeUnit m_probeWarmUpUnit = TimeUnit.SECONDS;
	private TimeUnit m_probeCoolDownUnit = TimeUnit.SECONDS;

	/**
	 * Stays null after the no-argument constructor until it is set or restored; restoreState
	 * always replaces it.
	 */
	private Map<String, List<ProbeResourceReference>> m_probeUsage;
	
	public ScenarioProbeSettings() {
	}
	
	/**
	 * Missing keys in the config fall back to 15 seconds.
	 */
	public ScenarioProbeSettings(Config value) {
		this();
		this.restoreState(value);
	}

	public String getProbeCoolDownTime() {
		return m_probeCoolDownTime;
	}

	public void setProbeCoolDownTime(String probeCoolDownTime) {
		this.m_probeCoolDownTime = probeCoolDownTime;
	}

	public TimeUnit getProbeCoolDownUnit() {
		return m_probeCoolDownUnit;
	}

	public void setProbeCoolDownUnit(TimeUnit probeCoolDownUnit) {
		this.m_probeCoolDownUnit = probeCoolDownUnit;
	}

	public String getProbeWarmUpTime() {
		return m_probeWarmUpTime;
	}

	public void setProbeWarmUpTime(String probeWarmUpTime) {
		this.m_probeWarmUpTime = probeWarmUpTime;
	}

	public TimeUnit getProbeWarmUpUnit() {
		return m_probeWarmUpUnit;
	}
	
	public void setProbeWarmUpUnit(TimeUnit value) {
		m_probeWarmUpUnit = value;
	}

	public Map<String,List<ProbeResourceReference>> getProbeUsageMap() {
		return m_probeUsage;
	}
	
	public void setProbeUsageMap(Map<String,List<ProbeResourceReference>> probeUsage) {
		m_probeUsage = probeUsage;
	}
	
	public void saveState(Config config) {
		config.set(CONFIG_PROBE_WARM_UP_TIME, m_probeWarmUpTime);
		// Units are written as external IDs, and restoreState reads them back as ints through
		// TimeUnit.fromExternalId.
		config.set(CONFIG_PROBE_WARM_UP_UNIT, m_probeWarmUpUnit.getExternalId());

		config.set(CONFIG_PROBE_COOL_DOWN_TIME, m_probeCoolDownTime);
		config.set(CONFIG_PROBE_COOL_DOWN_UNIT, m_probeCoolDownUnit.getExternalId());

		// The map is passed to the serialiser as it stands, which may be null if it was never set
		// or restored.
		ProbeUsageSerialiser.serialiseToConfig(config, m_probeUsage);
	}

	public void restoreState(Config config) {
		setProbeWarmUpTime(config.getString(CONFIG_PROBE_WARM_UP_TIME, DEFAULT_PROBE_WARM_UP));
		setProbeCoolDownTime(config.getString(CONFIG_PROBE_COOL_DOWN_TIME, DEFAULT_PROBE_COOL_DOWN));
		// Example: a config with no probeWarmUpUnits key makes getInt return the SECONDS external
		// ID, and fromExternalId turns that back into SECONDS.
		setProbeWarmUpUnit(TimeUnit.fromExternalId(config.getInt(CONFIG_PROBE_WARM_UP_UNIT, TimeUnit.SECONDS.getExternalId())));
		setProbeCoolDownUnit(TimeUnit.fromExternalId(config.getInt(CONFIG_PROBE_COOL_DOWN_UNIT, TimeUnit.SECONDS.getExternalId())));
		// A new map is created on each restore, which discards any earlier usage, and the
		// serialiser then fills it.
		m_probeUsage = new HashMap<String, List<ProbeResourceReference>>();

		ProbeUsageSerialiser.deserialiseFromConfig(config, m_probeUsage);
	}
	
}
