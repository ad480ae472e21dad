/*
 * Transport manager bound to one environment ID that delegates every call to a shared
 * MultipleEnvironmentAwareTransportManager. Only getInstance and getExternalProxySource use the
 * environment ID. All other operations go straight to the shared manager unchanged: adding,
 * updating and removing transports, templates, listeners, clear and updateAll. Views built on the
 * same shared manager therefore see each other's additions, removals and updates.
 */
package com.talnoro.ghTester.project;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.a3.a3utils.TransportDefinition;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.a3.a3utils.TransportManagerListener;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;

import java.util.Collection;
import java.util.Map;

public class EnvironmentTransportManager implements TransportManager{
	
	private final String m_environmentID;
	
	private final MultipleEnvironmentAwareTransportManager m_sharedTransportManager;
	
	public EnvironmentTransportManager(String environmentID, MultipleEnvironmentAwareTransportManager environmentTransportManager){
		m_environmentID = environmentID;
		m_sharedTransportManager  = environmentTransportManager;
	}

	@Override
	public Transport getInstance(String id) throws TransportManagerException {
		// Passing the environment ID lets the shared manager return the transport as configured
		// for this environment.
		return m_sharedTransportManager.getInstance(id, m_environmentID);
	}

	@Override
	public Transport addInstance(String key, Transport instance) {
		// Added to the shared manager without an environment ID.
		return m_sharedTransportManager.addInstance(key, instance);
	}

	@Override
	public Transport addTransport(String id, String templateType, Config config, String label, Integer count) throws TransportManagerException {
		return m_sharedTransportManager.addTransport(id, templateType, config, label, count);
	}

	@Override
	public Transport addTransport(String id, String templateType, Config config, String label) throws TransportManagerException {
		return m_sharedTransportManager.addTransport(id, templateType, config, label);
	}

	public void addTransport(String id, TransportDefinition customDefinition) {
		m_sharedTransportManager.addTransport(id, customDefinition);	
	}

	@Override
	public void addTransportListener(TransportManagerListener listener) {
		// The listener is registered on the shared manager itself, so it hears changes made
		// through any view that wraps that manager.
		m_sharedTransportManager.addTransportListener(listener);
	}

	public void addTransportTemplate(TransportTemplate template) {
		m_sharedTransportManager.addTransportTemplate(template);
	}

	@Override
	public void clear() {
		// Clears the shared manager, which also empties every other view built on it.
		m_sharedTransportManager.clear();
	}

	public AuthenticationManager getAuthenticationManager() {
		return m_sharedTransportManager.getAuthenticationManager();
	}
	
	@Override
	public ExternalProxySource getExternalProxySource() {
		// The shared proxy source is narrowed to this environment with forEnvironment, so proxy
		// lookups follow the bound environment.
		return m_sharedTransportManager.getExternalProxySource().forEnvironment(m_environmentID);
		
	}

	/**
	 * Returns the shared manager's collection; no environment ID is passed, so it is not narrowed
	 * to this environment.
	 */
	public Collection<Transport> getInstances() {
		return m_sharedTransportManager.getInstances();
	}

	@Override
	public Map<String, TransportTemplate> getNonEditableResourceTypeTransportTemplates() {
		return m_sharedTransportManager.getNonEditableResourceTypeTransportTemplates();
	}

	@Override
	public TransportTemplate getTemplate(String templateName) {
		return m_sharedTransportManager.getTemplate(templateName);
	}

	@Override
	public String getTemplateType(String id) throws TransportManagerException {
		return m_sharedTransportManager.getTemplateType(id);
	}

	@Override
	public Transport removeInstance(String id) throws TransportManagerException {
		return m_sharedTransportManager.removeInstance(id);
	}

	@Override
	public void removeTransportListener(TransportManagerListener listener) {
		m_sharedTransportManager.removeTransportListener(listener);
	}

	@Override
	public void update(String id, Config config, String label) throws TransportManagerException {
		// Updates the shared definition, which every view uses.
		m_sharedTransportManager.update(id, config, label);
	}

	@Override
	public void updateAll() {
		m_sharedTransportManager.updateAll();
	}


}
