/*
 * Represents a service component whose definition is synced from a file path, a URL or a registry
 * entry, together with the identity provider and optional proxy used to reach it. Type, version,
 * viewer, the fallback display description and extension settings all come from the
 * SyncedServiceComponentFactory passed in. saveResourceState and restoreResourceState map the
 * fields to a Config tree, deriving locationType from which location fields are set. The setters
 * make location and locationURI exclusive when given a non-blank value, and the identity provider
 * is created lazily on first use.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.ComponentResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.identity.IdentityEditableResourceIdentityProvider;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.registry.IRegistryResourceManager;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.schemaCollection.gui.uriSelector.ISchemaSelectorExtension;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Represents an application model item in the form of a synced service component.
 * 
 */
public final class SyncedServiceComponentDefinition extends AbstractEditableResource implements ComponentResource, EditableResourceDescriptor{
	
	private final static Logger logger = Logger.getLogger(SyncedServiceComponentDefinition.class.getName());
    public static final String LOCATION_TYPE = "locationtype";

	/**
	 * Shared source of type, version, viewer and extension settings; create(project) also
	 * delegates to it.
	 */
	private final SyncedServiceComponentFactory factory;
			
	public static final String LOCATION_URI = "locationURI";
		
    public static final String LOCATION = "location";

	private String location;

	private String locationURI;
	
	/** The identity provider for this component */
	private IdentityProvider m_identityProvider;

	/**
	 * FILE, URL or UDDI. It may be null until a location is set or saved, and saveResourceState
	 * may overwrite it.
	 */
	protected LocationType locationType;
		
	private String m_registryResource;
	
	private String m_registryServiceKey;
	
	private String m_registryExternalKey;
	
	private String m_registryUsername;
	
	private String m_registryPassword;
	
	private String m_registryHeader1;
	
	private String m_registryHeader2;
	
	/**
	 * Null unless a "proxy" child was restored; restoreResourceState is the only place in this
	 * class that assigns it.
	 */
	private ProxyExtension.ProxyDefinition proxyDefinition;
	
	/**
	 * Create a new synced service component, restoring its state from the config if one is given.
	 */
	public SyncedServiceComponentDefinition(SyncedServiceComponentFactory factory, Project project, Config resourceConfig,
			ResourceDeserialisationContext context) { 
		super(project);
		// The factory is assigned before restoring, so factory-backed methods already work during
		// and after the restore. With a null config every field keeps its default.
		this.factory = factory;
		if (resourceConfig != null) {
			restoreState(resourceConfig, context);
		}
		
	}

	@Override	
	public final SyncedServiceComponentDefinition create(Project project) {
		return factory.create(project);
	}

	@Override	
	public final String getType() {
		return factory.getType();
	}
	
	/**
	 * Get the version of the Synced Service component resource.
	 * 
	 * @return version string supplied by the factory
	 */
	@Override
	public final String getVersion() {
		return factory.getVersion();
	}
	
	@Override
	public ResourceViewer<SyncedServiceComponentDefinition> getResourceViewer() {
		return factory.createResourceViewer(this);
	}
	
	/**
	 * For a model item, this method returns <code>true</code>, because the model item definition has a resource viewer.
	 */
	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public void saveResourceState(Config resourceConfig) {
		
		// serialise the definition to the config tree
		if (location != null) {
			Config cfg = resourceConfig.createNew(LOCATION);
			cfg.setTextValue(location); 
			resourceConfig.addChild(cfg);
			locationType = LocationType.FILE;
		} 
		if (locationURI != null){
			Config cfg = resourceConfig.createNew(LOCATION_URI);
			cfg.setTextValue(locationURI); 
			resourceConfig.addChild(cfg);
			if (locationType == null){
				locationType = LocationType.URL;
			}
		}
		if (locationType != null){
			resourceConfig.set(LOCATION_TYPE, locationType); 
			// Registry keys are written only for UDDI, and each one only when it is non-null.
			if (locationType == LocationType.UDDI){
				if (m_registryServiceKey != null){
					resourceConfig.set("registryServiceKey", m_registryServiceKey);
				}
				if (m_registryResource != null){
					resourceConfig.set("registryResource", m_registryResource);
				}
				
				if (m_registryExternalKey != null){
					resourceConfig.set("registryExternalLinkKey", m_registryExternalKey);
				}
				if (m_registryUsername != null){
					resourceConfig.set("registryUsername", m_registryUsername);
				}
				if (m_registryPassword != null){
					resourceConfig.set("registryPassword", m_registryPassword);
				}
				if (m_registryHeader1 != null){
					resourceConfig.set("registryHeader1", m_registryHeader1);
				}	
				if (m_registryHeader2 != null){
					resourceConfig.set("registryHeader2", m_registryHeader2);
				}
			}
		}
		
		// The identity child is always written, because getIdentityProvider creates a default
		// provider if none exists.
		Config identCfg = resourceConfig.createNew("identityProvider");
		getIdentityProvider().saveState(identCfg);
		resourceConfig.addChild(identCfg);

		if (proxyDefinition!=null)
		{
			Config proxyCfg = resourceConfig.createNew("proxy");
			proxyDefinition.saveState(proxyCfg);
			resourceConfig.addChild(proxyCfg);
		}
	}
	
	@Override
	public void restoreResourceState(Config resourceConfig, ResourceDeserialisationContext context) {
		Config cfg = null;
		// The stored type is read first and then corrected. A location child forces FILE, a URI
		// fills in URL only when no type was stored, and a registryResource key forces UDDI.
		// Location fields whose child is absent keep their current values.
		locationType = resourceConfig.getEnum(LocationType.class, LOCATION_TYPE);
		cfg = resourceConfig.getChild(LOCATION);
		if (cfg != null) {
			location = cfg.getTextValue();
			locationType = LocationType.FILE;
		}
		cfg = resourceConfig.getChild(LOCATION_URI);
		if (cfg != null) {
			locationURI = cfg.getTextValue();
			if (locationType == null && locationURI != null){
				locationType = LocationType.URL;
			}
		}
		m_registryResource = resourceConfig.getString("registryResource");
		// The presence of registryResource, not the stored type, decides UDDI and whether the
		// other registry keys are loaded.
		if (m_registryResource != null){
			locationType = LocationType.UDDI;
			m_registryServiceKey = resourceConfig.getString("registryServiceKey");
			m_registryExternalKey = resourceConfig.getString("registryExternalLinkKey");
			m_registryUsername = resourceConfig.getString("registryUsername");
			m_registryPassword = resourceConfig.getString("registryPassword");
			m_registryHeader1 = resourceConfig.getString("registryHeader1");
			m_registryHeader2 = resourceConfig.getString("registryHeader2");
		}
		
		Config identCfg = resourceConfig.getChild("identityProvider");
		if (identCfg != null) {
			getIdentityProvider().restoreState(identCfg);
		}

		Config proxyCfg = resourceConfig.getChild("proxy");
		if (proxyCfg != null) {
			// The definition is built by the extension from
			// ProxyExtensionRegistry.getK8sHttpProxyExtension and then fills itself from the
			// child.
			proxyDefinition = ProxyExtensionRegistry.getK8sHttpProxyExtension().createDefinition();
			proxyDefinition.restoreState(proxyCfg);
		}
	}	
		
	/**
	 * Retrieve the file location of this component.
	 *
	 * @return
	 *      The location. May be <code>null</code>.
	 */	
	public String getLocation(){
		return location;
	}
	
	public void setLocation(String location){
		// A non-blank path clears locationURI, but a null or blank one leaves it, so both fields
		// can be set at once. locationType is not changed.
		if (StringUtils.isNotBlank(location)) {
			locationURI = null;
		}
		this.location = location;
	}
		
	public String getLocationURI(){
		return locationURI;
	}
	
	public void setLocationURI(String locationURI){
		if (StringUtils.isNotBlank(locationURI)){
			location =null;
		}
		this.locationURI = locationURI;
	}
	
	/**
	 * Creates a resource from the factory and saves the location path to it. If the location is a non-file URL, it sets
	 * locationURI. Otherwise it sets location, converting a file URL to a file path.
	 */
	public static EditableResource setLocation(SyncedServiceComponentFactory resourceFactory, Project project, String location){
		// A parsable non-file URL is kept as given in locationURI. A file URL becomes an absolute
		// path: on a Unix-like system "file:/tmp/a.wsdl" gives "/tmp/a.wsdl". Any string whose
		// parsing throws, such as "/tmp/a.wsdl", is stored unchanged as location.
		SyncedServiceComponentDefinition resource = resourceFactory.create(project);
		try{
			URL url = new URL(location);
			
			if("file".equals(url.getProtocol())){
				resource.setLocation(new File(url.getPath()).getAbsolutePath());
			}else{ // URI
				resource.setLocationURI(location);
			}
		}catch (Exception e){
			resource.setLocation(location);
		}
		return resource;
	}
	
	@Override
	public String getDisplayDescription() {
		// A registry service key, when set, takes precedence over the factory's description.
		if (m_registryServiceKey != null){
			return m_registryServiceKey;
		}
		return factory.getDisplayDescription(this);
	}
	
	public static ISchemaSelectorExtension getSchemaSelectorExtension(Project project) {
		// Returns null when either the project or its registry resource manager is null.
		if(project != null) {
			IRegistryResourceManager registryResourceManager = project.getRegistryResourceManager();
			if(registryResourceManager != null) {
				return registryResourceManager.getSchemaSelectorExtension();
			}
		}
		return null;
	}

	/**
	 * @return an {@link IdentityEditableResourceIdentityProvider} by default or the {@link IdentityProvider} which has been set via
	 * {@link #setIdentityProvider(IdentityProvider)}.
	 */
	public IdentityProvider getIdentityProvider() {
		// Created lazily from the project. Since the setter rejects null, the result is never
		// null.
		if (m_identityProvider == null) {
			m_identityProvider = new IdentityEditableResourceIdentityProvider(getProject());
		}
		return m_identityProvider;
	}
	
	public void setIdentityProvider(IdentityProvider identityProvider){
		if (identityProvider == null) {
			throw new IllegalArgumentException("Cannot set a null IdentityProvider");
		}
		m_identityProvider = identityProvider;
	}

	public LocationType getLocationType() {
		return locationType;
	}
		
	public void setLocationType(LocationType type){
		// Does not touch location or locationURI, and saveResourceState forces FILE again whenever
		// location is non-null.
		locationType = type;
	}
	
	/**
	 * Sets the id of the registry resource that represents this component.
	 */
	public void setRegistryResource(String resourceID) {
		m_registryResource = resourceID;
	}
	
	/**
	 * Sets the registry service key belonging to this component.
	 */
	public void setRegistryServiceKey(String serviceKey) {
		m_registryServiceKey = serviceKey;
	}
	
	public void setRegistryExternalKey(String tmp) {
		m_registryExternalKey = tmp;
	}
	
	public void setRegistryUserName(String userName) {
		m_registryUsername = userName;
	}
	
	public void setRegistryPassword(String password) {
		m_registryPassword = password;
	}
	
	public void setRegistryHeader2(String tmp) {
		m_registryHeader2 = tmp;
	}
	
	public void setRegistryHeader1(String tmp) {
		m_registryHeader1 = tmp;
	}

	public String getRegistryResourceType() {
		return factory.getRegistryResourceType();
	}

	/**
	 * Extensions, URL forcing and registry resource type are per-type settings read from the
	 * factory, not stored per instance.
	 */
	public List<String> getSyncResourceExtensions() {
		return factory.getSyncResourceExtensions();
	}

	public boolean getForceURL() {
		return factory.getForceURL();
	}

	public ProxyExtension.ProxyDefinition getProxyDefinition() {
		return proxyDefinition;
	}
}
