package com.talnoro.ghTester.performance;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A probe definition, composing of a plugin
 * id, and a config for that plugin.
 *
 */
public class ProbeDefinition {

	/**
	 * Holds no duplicates and is not synchronized.
	 */
	private final List<ProbeDataListener> m_listeners = new ArrayList<ProbeDataListener>();

	private String m_pluginID = "";
	private Config m_config;

	
	
	private String m_agentResourceID;
	
	/**
	 * Create a new probe definition with an empty config.
	 */
	public ProbeDefinition() {
		// Empty plugin id, an empty config and no agent resource.
		this("", new SimpleXMLConfig(), null);
	}
	
	/**
	 * Copy constructor for a probe definition.
	 * @param p_definition
	 */
	public ProbeDefinition(ProbeDefinition p_definition) {
		// The config is copied into a new SimpleXMLConfig, so editing the copy leaves the source
		// alone. Listeners are not copied.
		this(p_definition.getPluginID(),
				X_copyConfig(p_definition), 
				p_definition.getAgentResourceID()
		);
	}

	/**
	 * Initialise the object with the specified values.
	 */
	public ProbeDefinition(String p_id, 
						   Config p_config, 
						   String p_agentResID) {		
		super();
		
		m_pluginID = p_id;
		m_config = p_config;
		m_agentResourceID = p_agentResID;
	}

	public void addProbeDataListener(ProbeDataListener p_listener) {
		// A duplicate add is ignored, so each listener is notified once per change.
		if(m_listeners.contains(p_listener) == false) {
			m_listeners.add(p_listener);
		}
	}

	public void removeProbeDataListener(ProbeDataListener p_listener) {
		m_listeners.remove(p_listener);
	}
	
	/**
	 * Return the resource id for the agent resource that
	 * is running tasks, or null.
	 * @return
	 */
	public String getAgentResourceID() {
		return m_agentResourceID;
	}

	/**
	 * Set the agent resource for running task
	 * @param p_agentResID
	 */
	public void setAgentResourceID(String p_agentResID) {
		this.m_agentResourceID = p_agentResID;
		// Fires even when the value is unchanged.
		X_fireDataChanged();
	}

	
	/**
	 * Returns the id of the plugin that 
	 * will run the probing
	 * @return
	 */
	public String getPluginID() {
		return m_pluginID;
	}

	/**
	 * Sets the id of the plugin that will
	 * run the probing
	 * @param p_id
	 */
	public void setPluginID(String p_id) {
		this.m_pluginID = p_id;
		X_fireDataChanged();
	}

	/**
	 * Copies the config of this probe to the
	 * destination config
	 * @param p_dest
	 */
	public void getPluginConfiguration(Config p_dest) {
		// A null config leaves p_dest untouched.
		if(m_config != null) {
			m_config.copyTo(p_dest);
		}
	}
	
	/**
	 * Return the config of this probe (don't modify it yourself;
	 * use getPluginConfiguration(Config) and setPluginConfiguration instead)
	 * @return
	 */
	public Config getPluginConfiguration() {
		return m_config;
	}
	
	/**
	 * Sets the config of this probe
	 * to be the config passed in.
	 * @param p_config
	 */
	public void setPluginConfiguration(Config p_config) {
		m_config = p_config;
		X_fireDataChanged();
	}

	
	private void X_fireDataChanged() {	
		for(ProbeDataListener pdl : m_listeners) {
			pdl.dataChanged(this);
		}
	}

	private static Config X_copyConfig(ProbeDefinition p_definition) {
		Config conf = null;
		if(p_definition.getPluginConfiguration() != null) {
			conf = new SimpleXMLConfig();		
			p_definition.getPluginConfiguration().copyTo(conf);
		}
		// Never returns null. A null source config becomes an empty config.
		return conf != null ? conf : new SimpleXMLConfig();
	}	

}
