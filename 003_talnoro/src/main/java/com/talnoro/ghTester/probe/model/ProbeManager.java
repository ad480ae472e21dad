/*
 * Singleton registry with three maps: physical resource type to probe type IDs, physical resource
 * type to property source factory, and probe type ID to config factory. The static block fills the
 * maps once from plugin extensions found in the ServiceRegistry and skips any extension that fails
 * to load. Between the first and second pass it makes probe resources depend on the resource types
 * that have probes. createProbeConfig then builds a probe's starting configuration, and
 * decorateProbeConfigFromPhysicalResource fills it from the physical resource. The maps are plain
 * HashMaps with no locking.
 */
package com.talnoro.ghTester.probe.model;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.extensions.ResourceTypeDependencyRegistry;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.extensions.EditableResourceProbePropertySourceFactoryPlugin;
import com.talnoro.ghTester.probe.extensions.ProbeConfigFactoryPlugin;
import com.talnoro.ghTester.probe.extensions.ProbeForEditableResourcePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum ProbeManager {
    INSTANCE;

    public static ProbeManager getInstance() {
        return INSTANCE;
    }

	private final Map<String, List<String>> m_supportingProbes;

	private final Map<String, EditableResourceProbePropertySourceFactory> m_resourceTypeSourceFactories;
	
	private final Map<String, ProbeConfigFactory> m_probeTypeConfigFactories;
	
	static {

        // load probe support for a physical resource
        for (final ServiceReference<ProbeForEditableResourcePlugin> extensionReference : ServiceRegistry.getServiceReferences(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID)) {
            try {
                // INSTANCE already exists here because enum constants are initialised before the
                // static block runs, so getInstance can be used.
                ProbeForEditableResourcePlugin extension = extensionReference.getService();
                ProbeManager.getInstance().registerProbeForEditableResourcePlugin(extension.getPhysicalResourceType(), extension.getProbeTypeID());
            } catch (NoClassDefFoundError e) {
                // NoClassDefFoundError is an Error rather than an Exception, so it needs its own
                // catch; in both cases the extension is skipped and the loop carries on.
                Logger.getLogger(ProbeManager.class.getName()).log(Level.INFO, "Plug-in unable to load Probe Support extension for " + extensionReference.getUniqueIdentifier() + " as missing JARs");
            } catch (Exception ex) {
                Logger.getLogger(ProbeManager.class.getName()).log(Level.INFO, "Unable to load the " + extensionReference.getUniqueIdentifier() + " extension: " + ex.getMessage());
            }
        }

        // configure ResourceTypeDependencyRegistry
        ResourceTypeDependencyRegistry.getInstance().registerDependency(ProbeResource.TEMPLATE_TYPE, ProbeManager.getInstance().getResourceTypesWithProbes());

        // This pass runs after the dependency registration, which received the key set of
        // m_supportingProbes as it stood after the first pass.
        for (final ServiceReference<EditableResourceProbePropertySourceFactoryPlugin> extensionReference : ServiceRegistry.getServiceReferences(EditableResourceProbePropertySourceFactoryPlugin.EXTENSION_POINT_ID)) {
            try {
                EditableResourceProbePropertySourceFactoryPlugin extension = extensionReference.getService();
                // A later extension for the same resource type replaces the factory of an earlier
                // one.
                ProbeManager.getInstance().registerProbePropertySourceFactory(extension.getPhysicalResourceType(), extension.getFactory());
            } catch (NoClassDefFoundError e) {
                // Failures in this pass are logged at SEVERE, while the other two passes log at
                // INFO.
                Logger.getLogger(ProbeManager.class.getName()).severe("Plug-in unable to load Probe Editable Resource Support extension for " + extensionReference.getUniqueIdentifier() + " as missing JARs");
            } catch (Exception ex) {
                Logger.getLogger(ProbeManager.class.getName()).severe("Unable to load the " + extensionReference.getUniqueIdentifier() + " extension: " + ex.getMessage());
            }
        }
		for (final ServiceReference<ProbeConfigFactoryPlugin> extensionReference : ServiceRegistry.getServiceReferences(ProbeConfigFactoryPlugin.EXTENSION_POINT_ID)) {
			try {
				ProbeConfigFactoryPlugin extension = extensionReference.getService();
				// Keyed by probe type ID; a duplicate ID overwrites the earlier config factory.
				ProbeManager.getInstance().registerProbeConfigFactoryPlugin(extension.getProbeTypeID(), extension.getConfigFactory());
			} catch (NoClassDefFoundError e) {
				Logger.getLogger(ProbeManager.class.getName()).info("Plug-in unable to load Probe Config Factory Plugin extension for " + extensionReference.getUniqueIdentifier() + " as missing JARs");
			} catch (Exception ex) {
				Logger.getLogger(ProbeManager.class.getName()).info("Unable to load the " + extensionReference.getUniqueIdentifier() + " extension: " + ex.getMessage());
			}
		}
	}

    /**
     * Runs once, when INSTANCE is created, which happens before the static block registers
     * anything.
     */
    private ProbeManager() {
        m_supportingProbes = new HashMap<String, List<String>>();
        m_resourceTypeSourceFactories = new HashMap<String, EditableResourceProbePropertySourceFactory>();
        m_probeTypeConfigFactories = new HashMap<String, ProbeConfigFactory>();
    }

	/**
	 * Appends the probe type to the resource type's list and creates the list on first use.
	 * Duplicates are kept: registering ("db","p1") then ("db","p2") gives ["p1","p2"], and
	 * registering ("db","p1") twice lists "p1" twice.
	 */
	public void registerProbeForEditableResourcePlugin(String physicalResourceType, String probeTypeID) {
		List<String> list = m_supportingProbes.get(physicalResourceType);
		if (list == null) {
			list = new ArrayList<String>();
			m_supportingProbes.put(physicalResourceType, list);
		}

		list.add(probeTypeID);
	}

	public void registerProbePropertySourceFactory(String physicalResourceType, EditableResourceProbePropertySourceFactory sourceFactory) {
		m_resourceTypeSourceFactories.put(physicalResourceType, sourceFactory);
	}
	
	public void registerProbeConfigFactoryPlugin(String probeTypeID, ProbeConfigFactory configFactory) {
		m_probeTypeConfigFactories.put(probeTypeID,  configFactory);
	}

	/**
	 * @param physicalResourceType
	 * @return the probe ids for a resource type. The static block should ensure that these are the probe ids of registered probe types
	 */
	public List<String> getProbeIDsForResourceType(String physicalResourceType) {
		// Callers receive the stored list itself, not a copy; an unknown type gives the immutable
		// empty list.
		List<String> list = m_supportingProbes.get(physicalResourceType);
		if (list == null) {
			return Collections.emptyList();
		}

		return list;
	}

    public Set<String> getResourceTypesWithProbes() {
        // The key set is a view of the map, so types registered later show up in it.
        return m_supportingProbes.keySet();
    }
    
    /**
     * Falls back to an empty SimpleXMLConfig when no factory is registered for the plugin ID or
     * the factory returns null, so the result is never null. For an unknown ID "x", the result is
     * a new SimpleXMLConfig holding only the entry set below.
     */
    Config createProbeConfig(String pluginID) {
    	ProbeConfigFactory configFactory = m_probeTypeConfigFactories.get(pluginID);
    	Config config = null;
    	if (configFactory != null) {
    		config = configFactory.createConfigFromSource();
    	}
    	
    	if (config == null) {
    		config = new SimpleXMLConfig();
    	}
    	// Set after creation, so it overwrites any value the factory put under the same key.
    	config.set(GHMessages.ProbeManager_configuration, GHMessages.ProbeManager_default);
    	
    	return config;
    }
    
    /**
     * The property source is chosen by the physical resource's type and the decorating factory by
     * plugin ID. With no source factory, the config factory still runs but receives null as the
     * source; with no config factory, the config is left unchanged.
     */
    void decorateProbeConfigFromPhysicalResource(EditableResource physicalResource, String pluginID, Config config) {
    	ProbePropertySource probePropertySource = null;
    	
    	EditableResourceProbePropertySourceFactory sourceFactory = m_resourceTypeSourceFactories.get(physicalResource.getType());
    	if (sourceFactory != null) {
    		probePropertySource = sourceFactory.createProbePropertySource(physicalResource);
    	}
    	
    	ProbeConfigFactory configFactory = m_probeTypeConfigFactories.get(pluginID);
    	if (configFactory != null) {
    		configFactory.decorateConfigFromSource(config, probePropertySource);
    	}
    }
    
}
