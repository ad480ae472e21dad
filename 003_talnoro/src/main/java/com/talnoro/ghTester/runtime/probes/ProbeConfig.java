package com.talnoro.ghTester.runtime.probes;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.performance.ProbeDefinition;
import com.talnoro.ghTester.performance.agent.AgentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.throwable.GHException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the configuration parsing for probes
 */
public class ProbeConfig {
	private final String m_pthId;

	/**
	 * The underlying config for the probes
	 */
	private Config m_probeConfig;
	
	/**
	 * A map between the base URL of a destination and a list of probe definitions that should be hosted at that URL.
	 */
	private final Map<String, List<ProbeDefinition>> m_urlToDefinitionMap;
	
	/**
	 * Probe IDs distinct
	 */
	private final Set<String> m_distinctPluginIDs;
	
	/**
	 * An iterator over the ProbeDefinitions to configure
	 */
	private final Iterator<ProbeDefinition> m_probeDefs;
	
	/**
	 * The database parameters to save into the config
	 */
	private final DbConnectionPoolParameters m_dbParams;

	/**
	 * The project the probes belong to
	 */
	private final Project m_project;
	

	/**
	 * The definition iterator is used up by the first parse; a later parse reuses the map already
	 * built.
	 */
	public ProbeConfig(Project project, String pthId, Iterator<ProbeDefinition> probeDefs) {
		m_project = project;
		m_pthId = pthId;
		m_probeDefs = probeDefs;
		m_dbParams = project.getProjectDefinition().getDatabaseConnectionPoolParameters();
		m_urlToDefinitionMap = new HashMap<String, List<ProbeDefinition>>();
		m_distinctPluginIDs = new HashSet<String>();
	}

	public String[] getProbeURLs() {
		return m_urlToDefinitionMap.keySet().toArray(new String[m_urlToDefinitionMap.size()]);
	}

	/**
	 * This is null before parse has run.
	 */
	public Config saveState() {
		return m_probeConfig;
	}

	public void parse(TagDataStore store) throws GHException {
		m_probeConfig = new SimpleXMLConfig("peformanceTest");
		m_probeConfig.set("id", m_pthId);

		Config tagConfig = new TagDataStoreConfig(store);
		m_dbParams.saveState(tagConfig);

		// The saved parameters are copied into a fresh child of the probe config, then tagConfig
		// is emptied so it can be reused for each probe below.
		Config sxc = m_probeConfig.createNew();
		tagConfig.copyTo(sxc);
		tagConfig.clear();

		// saveState writes them under connectionParams; the node is renamed to database before it
		// is attached.
		Config connParamConfig = sxc.getChild("connectionParams");
		connParamConfig.setName("database");

		// Adding the database connection parameters to the config
		m_probeConfig.addChild(connParamConfig);

		//from here on 'tagConfig' is used to pass around a typed configuration object (avoids nasty casting)
		X_doFirstParse(store);
		// These two must run after the first parse, because both read the map and ID set it fills.
		X_populateProbeUsedConfig();
		X_populateProbeDefinitionConfigs(tagConfig);
	}

	/**
	 * Populates the m_urlToDefinitionMap with an entry for every unique agent URL, mapping to a list of the probe
	 * definitions that the agent should host.
	 * @param store
	 * @throws GHException
	 */
	private void X_doFirstParse(TagDataStore store) throws GHException {
		// Any URL failure aborts the whole parse and leaves the map partly filled.
		while( m_probeDefs.hasNext() ){
			ProbeDefinition def = m_probeDefs.next();
			X_addDefinitionToProbeURLs(X_getNormaliseDefinitionURL(def, store), def);
			// This is a set, so a plugin hosted at several agents is listed once under probesUsed.
			m_distinctPluginIDs.add( def.getPluginID() );
		}
	}

	/**
	 * Creates the <b>probesUsed</b> node and populates it with the distinct plugin IDs
	 */
	private void X_populateProbeUsedConfig() {
		Config probesUsed = new SimpleXMLConfig("probesUsed");
		
		// HashSet order, so the probe order in the output can differ between runs.
		for( String pluginID : m_distinctPluginIDs ){
			Config pluginIDConf = probesUsed.createNew("probe");
			pluginIDConf.set("id", pluginID); 
			probesUsed.addChild(pluginIDConf);
		}
		
		m_probeConfig.addChild(probesUsed);
	}

	/**
	 * Creates a set of <code>probeContainer</code> nodes, one for each unique Probe container URL.
	 * Beneath each <code>probeContainer</code> node is a set of probeConfig nodes for each probe to 
	 * be hosted in that container.
	 */
	private void X_populateProbeDefinitionConfigs(Config in) {
		Config probeContainers = new SimpleXMLConfig("probeContainers");
		
		for( Map.Entry<String, List<ProbeDefinition>> entry : m_urlToDefinitionMap.entrySet()){
			Config container = probeContainers.createNew("probeContainer");
			container.set("url", entry.getKey());
			
			for( ProbeDefinition def : entry.getValue() ){
				Config probeConf = container.createNew("probeConfig");
				probeConf.set("id", def.getPluginID());
				// The plugin writes into the shared config; it is copied out and cleared before
				// the next definition so settings don't carry over between probes.
				def.getPluginConfiguration(in);
				Config c = probeConf.createNew();
				in.copyTo(c);
				in.clear();
				probeConf.addChild(c);
				container.addChild(probeConf);
			}
			
			probeContainers.addChild(container);
		}
		
		m_probeConfig.addChild(probeContainers);
	}

	/**
	 * Extracts the probe URL for a definition and returns the base URL of that URL.
	 * @param store Tag value source 
	 * @return Returns the base URL of the Probe container URL.
	 * @throws GHException If the probe URL cannot be extracted from the definition 
	 */
	private String X_getNormaliseDefinitionURL( ProbeDefinition def, TagDataStore store ) throws GHException{
		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(store);
		
		// This is declared outside the try so the malformed-URL message can show the string that
		// failed.
		String strAgentURL = "";
		URL url;
		try {
			strAgentURL = AgentUtils.getAgentURL( m_project, replacer, def.getAgentResourceID());
			
			if( strAgentURL == null || strAgentURL.trim().equals("") ){
				throw new GHException("Probe definition does not have a Hosting agent defined: " + def.getPluginID());
			}
			
			url = new URL( strAgentURL );
		} catch (TagNotFoundException e) {
			throw new GHException("Probe definition referenced an Agent definition containing undefined tags: " + def.getPluginID() + " - " + e.getMessage(), e);
		} catch (MalformedURLException e) {
			throw new GHException("Probe definition contains an invalid Agent URL [" + strAgentURL + "]. Probe: " + def.getPluginID(), e );
		} 

		return url.getProtocol() + "://" + url.getAuthority();
	}
	
	/**
	 * Adds the probe definition to the list of probe definitions associated with normalisedURL.
	 * If a list doesn't exist one is created.
	 * @param normalisedURL
	 * @param def
	 */
	private void X_addDefinitionToProbeURLs(String normalisedURL, ProbeDefinition def ){
		if( !m_urlToDefinitionMap.containsKey(normalisedURL) ){
			m_urlToDefinitionMap.put(normalisedURL, new ArrayList<ProbeDefinition>());
		}
		
		m_urlToDefinitionMap.get(normalisedURL).add(def);
	}
}
