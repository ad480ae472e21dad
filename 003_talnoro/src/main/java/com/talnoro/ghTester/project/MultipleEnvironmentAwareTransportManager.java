package com.talnoro.ghTester.project;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.DefaultTransportDefinition;
import com.talnoro.a3.a3utils.DefaultTransportDefinitionManager;
import com.talnoro.a3.a3utils.TransportDefinition;
import com.talnoro.a3.a3utils.TransportDefinitionManager;
import com.talnoro.a3.a3utils.TransportFetcher;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.a3.a3utils.TransportManagerListener;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.server.ServerLicenseCheck;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.lang.ObjectUtils;

/**
 * This is similar to the original TransportManager class, except that
 * it is aware of the environment id supplied in the fetch methods.
 * The decisions as to whether an environment override exists is done here and
 * none of the transports themselves are environment aware. 
 */
public class MultipleEnvironmentAwareTransportManager implements TransportManager  {

	private static final String NULL_CONFIG_ERROR = GHMessages.MultipleEnvironmentAwareTransportManager_configurationObjectCannotBeNull;
	private static final String TRANSPORT_NOT_FOUND_ERROR = GHMessages.MultipleEnvironmentAwareTransportManager_transportDoesNotExist1;

	private final AuthenticationManager m_authenticationManager;

	/** the fetcher used to get the transport instances */
	protected final TransportFetcher m_fetcher;
	
	/** the listeners */
	private final Collection<TransportManagerListener> m_listeners = new HashSet<TransportManagerListener>();
	
	/** the default transport definition context */
	private final DefaultTransportDefinitionManager m_defaultDefinitionManager = new DefaultTransportDefinitionManager();

	
	/** set of transport templates (i.e. serialisers referenced in the *Extension point) */
	private Map<String, TransportTemplate> m_transportTemplatesFromExtensionPoints;
	
	/** set of transport templates derived from the mediators */
	private final Map<String, TransportTemplate> m_transportTemplatesFromMediators = new HashMap<String, TransportTemplate>();
	
	/** the project that this manager belongs to */
	private final Project m_testerProject;
	
	/** the environment specific transport definition contexts */
	private final Map<String, TransportDefinitionManager> m_environmentDefintionManagers = new HashMap<String, TransportDefinitionManager>();
	
	private final ProjectExternalProxySource m_externalProxySource;

	public MultipleEnvironmentAwareTransportManager(Project testerProject, AuthenticationManager authenticationManager, TransportFetcher transportFetcher, ProjectExternalProxySource externalProxySource) {
		this.m_authenticationManager = authenticationManager;
		this.m_fetcher = transportFetcher;
		this.m_testerProject = testerProject;
		this.m_externalProxySource = externalProxySource;
		
		// Every manager starts with a Behaviour transport. Its failure is ignored because the
		// transport is allowed to be absent.
		try {
			addTransport("Behaviour", "Behaviour", new SimpleXMLConfig(), "Behaviour");
		}
		catch (TransportManagerException e) {
			//don't warn as a lack of the Behavior transport is valid
		}
	}
	
	public Transport getInstance(String transportId, String environmentID) throws TransportManagerException {
		return getInstance(transportId, null, environmentID);
	}
	
	public Transport getInstance(String transportId, Integer transportInstance, String environmentID) throws TransportManagerException {
		return X_getInstanceWithRetry(transportId, transportInstance, environmentID, true);
	}
	
	private Transport X_getInstanceWithRetry(String transportId, final Integer transportInstance, final String environmentID, boolean withFetcherRetry) throws TransportManagerException {
		try {

			// Publishes the requested environment to DefaultTransportDefinition for this lookup
			// only. The finally block clears it on every exit path, including the nested retry.
			DefaultTransportDefinition.ENVIRONMENT_CONTEXT.set(new Supplier<String>() {
				@Override
				public String get() {
					return environmentID;
				}
			});

			// Lookup order is the environment-specific definition, then the default definition,
			// then the fetcher.
			if (!X_isDefaultEnvironment(environmentID)) {
				TransportDefinitionManager environmentSpecificContext = X_getOverridingEnvironmentTransportDefinitionManager(environmentID);
				if (environmentSpecificContext != null && environmentSpecificContext.definitionExists(transportId)) {
					return environmentSpecificContext.getTransport(transportId, transportInstance);
				}
			}
			
			if (m_defaultDefinitionManager.definitionExists(transportId)) {
				return m_defaultDefinitionManager.getTransport(transportId, transportInstance);
			}
			
			if (this.m_fetcher != null) {
				Transport transportFromFetcher = null;
				try {
					transportFromFetcher = this.m_fetcher.fetch(transportId, transportInstance, this);
				} 
				catch(Exception ex) {
					// A fetch failure re-runs the whole lookup once with the retry disabled, so
					// definitions added meanwhile are seen. A second failure leaves null and ends
					// in the exception below.
					if(withFetcherRetry) {
						transportFromFetcher = X_getInstanceWithRetry(transportId, transportInstance, environmentID, false);
					}
				}
				
				if (transportFromFetcher != null) {
					return transportFromFetcher;
				}
			}
		}
		finally {
			DefaultTransportDefinition.ENVIRONMENT_CONTEXT.remove();
		}

		// Reached when no definition matched and there is no fetcher, or the fetcher gave null or
		// failed twice.
		throw new TransportManagerException(MessageFormat.format(GHMessages.MultipleEnvironmentAwareTransportManager_transportDoesNotExist2, transportId));
	}
	
	/**
	 * Uses the project's current environment, so it always takes the default-environment path.
	 */
	protected Transport getInstance(String transportId, Integer transportInstance) throws TransportManagerException {
		return getInstance(transportId, transportInstance, this.m_testerProject.getEnvironmentRegistry().getEnvironmentID());
	}

	@Override
	public synchronized Transport getInstance(String transportId) throws TransportManagerException {
		return getInstance(transportId, this.m_testerProject.getEnvironmentRegistry().getEnvironmentID());
	}

	@Override
	public Transport addInstance(String transportId, Transport instance) {
		// Instances cannot be added directly; transports are always built from definitions.
		throw new UnsupportedOperationException(GHMessages.MultipleEnvironmentAwareTransportManager_transportManager);
	}

	@Override
	public Transport addTransport(String id, String templateType, Config config, String name) throws TransportManagerException {
		return addTransport(id, templateType, config, name, null);
	}

	/**
	 * @param transportId 		the ID of the transport
	 * @param templateName 		the template name for this transport
	 * @param config 			the configuration for this transport
	 * @param transportName 	the name of this transport
	 * @param transportNumber	the transport instance number
	 * @return a new transport created from the (possibly existing) definition
	 * @throws TransportManagerException if the config is null
	 */
	@Override
	public Transport addTransport(String transportId, String templateName, Config config, String transportName, Integer transportNumber) throws TransportManagerException {
		if (config != null) {
			// An existing definition is reused and its config is ignored. A new definition is
			// copied into every environment manager built so far before listeners are told. Each
			// call creates a new transport.
			TransportDefinition transportDefinition = m_defaultDefinitionManager.getDefinition(transportId);
			if (transportDefinition == null) {
				transportDefinition = new DefaultTransportDefinition(this, transportId, templateName, config, transportName);
				m_defaultDefinitionManager.addDefinition(transportId, transportDefinition);
				
				for(Map.Entry<String, TransportDefinitionManager> manager : m_environmentDefintionManagers.entrySet()) {
					X_duplicateTransportDefinitionIfNecessary(manager.getValue(), transportId, transportDefinition, manager.getKey());
				}

				fireTransportAdded(transportId, templateName, config);
			}
			try {
				// Unlike the lookup path, the supplier reads the environment id when asked rather
				// than fixing it now.
				final EnvironmentRegistry reg = m_testerProject.getEnvironmentRegistry();
				DefaultTransportDefinition.ENVIRONMENT_CONTEXT.set(new Supplier<String>(){

					@Override
					public String get() {
						return reg.getEnvironmentID();
					}});
				
				return transportDefinition.new_Transport(transportNumber);
			}
			finally {
				DefaultTransportDefinition.ENVIRONMENT_CONTEXT.remove();
			}
		}
		else {
			throw new TransportManagerException(NULL_CONFIG_ERROR);
		}
	}
	
	/**
	 * Does nothing, and does not throw, when the id is already defined.
	 */
	public void addTransport(String transportId, TransportDefinition customDefinition) {
		if (!m_defaultDefinitionManager.definitionExists(transportId)) {
			m_defaultDefinitionManager.addDefinition(transportId, customDefinition);
			
			for(Map.Entry<String, TransportDefinitionManager> manager : m_environmentDefintionManagers.entrySet()) {
				X_duplicateTransportDefinitionIfNecessary(manager.getValue(), transportId, customDefinition, manager.getKey());
			}
			
			fireTransportAdded(transportId, customDefinition.getTemplateType(), customDefinition.saveState());
		}
	}

	@Override
	public void clear() {
		m_defaultDefinitionManager.removeAllDefinitions();
		
		for(Map.Entry<String, TransportDefinitionManager> manager : m_environmentDefintionManagers.entrySet()) {
			manager.getValue().removeAllDefinitions();
		}
	}
	
	/**
	 * @return the authenticationManager
	 */
	public AuthenticationManager getAuthenticationManager() {
		return this.m_authenticationManager;
	}
	
	@Override
	public ProjectExternalProxySource getExternalProxySource() {
		return this.m_externalProxySource;
	}

	/**
	 * Collects from the default and every environment manager, so one transport id can appear more
	 * than once.
	 */
	public Collection<Transport> getInstances() {
		List<Transport> transports = new ArrayList<Transport>();
		
		m_defaultDefinitionManager.getAllTransports(transports);
		
		for(Map.Entry<String, TransportDefinitionManager> manager : m_environmentDefintionManagers.entrySet()) {
			manager.getValue().getAllTransports(transports);
		}
		
		return Collections.unmodifiableCollection(transports);
	}

	@Override
	public TransportTemplate getTemplate(String templateName) {
		// Extension point templates must be loaded before X_getTemplate reads them.
		X_setupTransportTemplatesFromExtensionPoints();
		return X_getTemplate(templateName);
	}
	
	@Override
	public String getTemplateType(String transportId) throws TransportManagerException {
		Transport transport = getInstance(transportId, (Integer)null);
		if (transport != null) {
			return transport.getType();
		}
		throw new TransportManagerException(TRANSPORT_NOT_FOUND_ERROR);
	}

	@Override
	public Transport removeInstance(String key) throws TransportManagerException {
		// Removes the definition from every environment manager too. Always returns null, and an
		// unknown key is ignored.
		if (m_defaultDefinitionManager.definitionExists(key)) {
			TransportDefinition definition = m_defaultDefinitionManager.removeDefinition(key);

			for(Map.Entry<String, TransportDefinitionManager> manager : m_environmentDefintionManagers.entrySet()) {
				manager.getValue().removeDefinition(key);
			}
			
			fireTransportDeleted(key, definition.getTemplateType());
			return null;
		}

		return null;
	}

	@Override
	public void update(String key, Config config, String newName) throws TransportManagerException {
		if (config != null) {
			if (m_defaultDefinitionManager.definitionExists(key)) {
				m_defaultDefinitionManager.update(key, config, newName);
				
				for(Map.Entry<String, TransportDefinitionManager> manager : m_environmentDefintionManagers.entrySet()) {
					manager.getValue().update(key, config, newName);
				}
				
				// The template type is looked up after all managers are updated.
				fireTransportUpdated(key, getTemplateType(key), config);
			}
			else {
				throw new TransportManagerException(TRANSPORT_NOT_FOUND_ERROR);
			}
		}
		else {
			throw new TransportManagerException(NULL_CONFIG_ERROR);
		}
	}

	@Override
	public void updateAll() {
		m_defaultDefinitionManager.updateAllTransports();
		
		for(Map.Entry<String, TransportDefinitionManager> manager : m_environmentDefintionManagers.entrySet()) {
			manager.getValue().updateAllTransports();
		}
	}

	public void addTransportTemplate(TransportTemplate template) {
		if (!m_transportTemplatesFromMediators.containsKey(template.getName())) {
			m_transportTemplatesFromMediators.put(template.getName(), template);
		}
	}

	@Override
	public Map<String, TransportTemplate> getNonEditableResourceTypeTransportTemplates() {
		// Returns the live map, not a copy.
		return m_transportTemplatesFromMediators;
	}
	
	@Override
	public String toString() {
		StringBuilder build = new StringBuilder();
		build.append(GHMessages.MultipleEnvironmentAwareTransportManager_defaultEnv);
		build.append(m_defaultDefinitionManager);
		build.append("\n");
		build.append(GHMessages.MultipleEnvironmentAwareTransportManager_ExtendedEnv);
		for(Map.Entry<String, TransportDefinitionManager> manager : m_environmentDefintionManagers.entrySet()) {
			build.append(MessageFormat.format(GHMessages.MultipleEnvironmentAwareTransportManager_environment, manager.getKey()));
			build.append(manager);
			build.append("\n");//$NON-NLS-1$
		}
		build.append("\n");//$NON-NLS-1$
		
		return build.toString();
	}

	@Override
	public void addTransportListener(TransportManagerListener listener) {
		// Listeners are called while m_listeners is held. A listener that adds or removes
		// listeners from inside a callback changes the set during iteration, which raises
		// ConcurrentModificationException.
		synchronized (m_listeners) {
			m_listeners.add(listener);
		}
	}

	@Override
	public void removeTransportListener(TransportManagerListener listener) {
		synchronized (m_listeners) {
			m_listeners.remove(listener);
		}
	}

	protected void fireTransportAdded(String transportId, String templateType, Config transportConfig) {
		synchronized (m_listeners) {
			for (TransportManagerListener tml : m_listeners) {
				tml.transportAdded(transportId, templateType, transportConfig);
			}
		}
	}

	protected void fireTransportDeleted(String transportId, String templateType) {
		synchronized (m_listeners) {
			for (TransportManagerListener tml : m_listeners) {
				tml.transportDeleted(transportId, templateType);
			}
		}
	}
	
	protected void fireTransportUpdated(String transportId, String templateType, Config transportConfig) {
		synchronized (m_listeners) {
			for (TransportManagerListener tml : m_listeners) {
				tml.transportUpdated(transportId, templateType, transportConfig);
			}
		}
	}

	/**
	 * Loads, once, all of the transport templates registered
	 * as services for the transport template extension point,
	 * keyed by template name.
	 */
	private void X_setupTransportTemplatesFromExtensionPoints() {
		// Loaded on first use and never refreshed, so services registered later are not seen.
		if(m_transportTemplatesFromExtensionPoints == null) {
			m_transportTemplatesFromExtensionPoints = new HashMap<String, TransportTemplate>();
			Collection<ServiceReference<TransportTemplate>> transportExtensions = ServiceRegistry.getServiceReferences(TransportTemplate.EXTENSION_POINT_ID);
			for (ServiceReference<TransportTemplate> transportExtension : transportExtensions) {
				TransportTemplate templateExt = transportExtension.getService();
				m_transportTemplatesFromExtensionPoints.put(templateExt.getName(), templateExt);
			}
		}
	}
	
	/**
	 * Searches the extension point templates and then the mediator
	 * templates. Extension point templates take precedence when
	 * there is a name clash.
	 * @param templateName
	 * 			The name of the transport template.
	 * @return
	 * 			The transport template if it exists or null.
	 */
	private TransportTemplate X_getTemplate(String templateName) {
		
		TransportTemplate template = null;
		
		if (templateName != null) {
			
			// Extension point templates take precedence over mediator templates with the same
			// name. A null name gives null.
			template = m_transportTemplatesFromExtensionPoints.get(templateName);
			
			if (template == null) {
                template = m_transportTemplatesFromMediators.get(templateName);
			}
		}
		
		return template;
	}

	/**
	 * @return true if passed-in environment id is the same as the default.
	 */
	private boolean X_isDefaultEnvironment(String environmentID) {
		return ObjectUtils.equals(this.m_testerProject.getEnvironmentRegistry().getEnvironmentID(), environmentID);
	}

	/**
	 * Based on the supplied environment id, returns the registry of transports
	 * that have environment overrides for this particular environment. If the registry
	 * has not yet been created for this environment, the method will populate it with the
	 * required contents in order to override them all. No decision is made here about whether
	 * values are actually overridden, that logic resides in the transport itself and this 
	 * method simply acts as a container for transport definitions.
	 */
	private TransportDefinitionManager X_getOverridingEnvironmentTransportDefinitionManager(String environmentID) {
		// Returns null for the default environment, so callers fall back to the default
		// definitions.
		if(X_isDefaultEnvironment(environmentID)){
			return null;
		}

		// Copies the default definitions present at creation. Later additions arrive through
		// addTransport.
		if(!m_environmentDefintionManagers.containsKey(environmentID)) {
			
			//create new context to store our duplicated transport defintions
			DefaultTransportDefinitionManager environmentSpecificContext = new DefaultTransportDefinitionManager();
			
			//populate this registry with duplicates of those from the default registry.
			for(String ID : m_defaultDefinitionManager.getDefinitionIDs()) {
				
				TransportDefinition transportDefinition = m_defaultDefinitionManager.getDefinition(ID);
				
				X_duplicateTransportDefinitionIfNecessary(environmentSpecificContext, ID, transportDefinition, environmentID);
			}
			
			
			m_environmentDefintionManagers.put(environmentID, environmentSpecificContext);
		}
		
		return m_environmentDefintionManagers.get(environmentID);
	}
	
	private void X_duplicateTransportDefinitionIfNecessary(TransportDefinitionManager environmentSpecificContext, String ID, 
			 TransportDefinition transportDefinition, String environmentID) {
		// The saved config has return-content switched on only for the tag scan and the copy. It
		// is switched back off before returning; an exception in between leaves it on.
		Config config = transportDefinition.saveState();
		if (config instanceof TagDataStoreConfig) {
			((TagDataStoreConfig) config).setReturnContent(true); 			
		}
		// A definition is duplicated when its config holds tags, or always when the server is
		// licensed.
		if(X_containsTags(config) || ServerLicenseCheck.isServerLicensed()) {
			
			//create datastore with the environment id attached.
			HierarchicalEnvironment env = HierarchicalEnvironment.createFixed(m_testerProject, environmentID);

			ProjectTagDataStore tds = new ProjectTagDataStore(m_testerProject);
			tds.setEnvironment(env);
			TagDataStoreConfig newConfig = new TagDataStoreConfig(tds);
			config.copyTo(newConfig);
			
			TransportDefinition newTransportDefinition = 
				new DefaultTransportDefinition(this, ID, transportDefinition.getTemplateType(), newConfig, transportDefinition.getDisplayName());
			environmentSpecificContext.addDefinition(ID, newTransportDefinition);
		}
		if (config instanceof TagDataStoreConfig) {
			((TagDataStoreConfig) config).setReturnContent(false); 			
		}
	}
	

	/**
	 * Using recursion, parses the supplied config for a value
	 * that contains tags.
	 * 
	 * @return
	 * 		true if any of the values (including children)
	 * 		contain tags.
	 */
	private boolean X_containsTags(Config config) {
		// A null config has no tags. Recursion depth equals the config nesting depth, and the
		// first tagged value ends the search.
		if(config != null) {
			//check current configs parameters
			for(String key : config.getParameters_keySet()) {
				String value = config.getString(key);
				
				if(value != null && TagUtils.containsTags(new String[] { value })) {
					
					return true;
				}
			}


			//check children

			Collection<Config> children = config.getChildren();
			for(Config c : children) {
				if(X_containsTags(c)) {
					return true;
				}
			}
		}
		
		return false;
	}

}
