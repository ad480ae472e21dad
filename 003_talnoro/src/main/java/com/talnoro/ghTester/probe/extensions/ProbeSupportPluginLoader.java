/*
 * Loads probe support from three kinds of plug-in in a fixed order, all into the shared
 * ProbeManager. First, probe-for-resource plug-ins map physical resource types to probe type IDs,
 * and the resource types that then have probes are recorded as dependencies of "probe_resource".
 * Next, property source factory plug-ins are registered per physical resource type, and finally
 * probe config factories are registered per probe type ID. Each plug-in failure is caught and
 * logged so the remaining plug-ins still load, although the log level differs between the loops.
 */
package com.talnoro.ghTester.probe.extensions;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.applicationmodel.extensions.ResourceTypeDependencyRegistry;
import com.talnoro.ghTester.probe.model.ProbeManager;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProbeSupportPluginLoader {
    public static final void registerExtensions(){
        Collection<ServiceReference<ProbeForEditableResourcePlugin>> serviceRefs = ServiceRegistry.getServiceReferences(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID);
        for (ServiceReference<ProbeForEditableResourcePlugin> a3extension : serviceRefs) {
            try {
                ProbeForEditableResourcePlugin extension = a3extension.getService();

                ProbeManager.getInstance().registerProbeForEditableResourcePlugin(extension.getPhysicalResourceType(), extension.getProbeTypeID());
            }
            catch (NoClassDefFoundError e) {
                Logger.getLogger(ProbeSupportPluginLoader.class.getName()).log(Level.INFO, "Plug-in unable to load Probe Support extension for " + a3extension.getUniqueIdentifier() + " as missing JARs");
            }
            catch (Exception ex) {
                Logger.getLogger(ProbeSupportPluginLoader.class.getName()).log(Level.INFO, "Unable to load the " + a3extension.getUniqueIdentifier() +" extension: " + ex.getMessage());
            }
        }

        // This reads ProbeManager's resource types with probes as they stand after the first loop,
        // so it must stay after that loop; a registration that failed above contributes nothing
        // here.
        ResourceTypeDependencyRegistry.getInstance().registerDependency("probe_resource", ProbeManager.getInstance().getResourceTypesWithProbes());

        Collection<ServiceReference<EditableResourceProbePropertySourceFactoryPlugin>> matchingServices = ServiceRegistry.getServiceReferences(EditableResourceProbePropertySourceFactoryPlugin.EXTENSION_POINT_ID);
        for (ServiceReference<EditableResourceProbePropertySourceFactoryPlugin> a3extension : matchingServices) {
            try {
                EditableResourceProbePropertySourceFactoryPlugin extension = a3extension.getService();

                ProbeManager.getInstance().registerProbePropertySourceFactory(extension.getPhysicalResourceType(), extension.getFactory());
            }
            catch (NoClassDefFoundError e) {
                Logger.getLogger(ProbeSupportPluginLoader.class.getName()).severe("Plug-in unable to load Probe Editable Resource Support extension for " + a3extension.getUniqueIdentifier() + " as missing JARs");
            }
            catch (Exception ex) {
                Logger.getLogger(ProbeSupportPluginLoader.class.getName()).severe("Unable to load the " + a3extension.getUniqueIdentifier() +" extension: " + ex.getMessage());
            }
        }

        Collection<ServiceReference<ProbeConfigFactoryPlugin>> matchingServicesProbeConfig = ServiceRegistry.getServiceReferences(ProbeConfigFactoryPlugin.EXTENSION_POINT_ID);
        for (ServiceReference<ProbeConfigFactoryPlugin> a3extension : matchingServicesProbeConfig) {
            try {
                ProbeConfigFactoryPlugin extension = a3extension.getService();

                ProbeManager.getInstance().registerProbeConfigFactoryPlugin(extension.getProbeTypeID(), extension.getConfigFactory());
            }
            catch (NoClassDefFoundError e) {
                Logger.getLogger(ProbeSupportPluginLoader.class.getName()).info("Plug-in unable to load Probe Config Factory Plugin extension for " + a3extension.getUniqueIdentifier() + " as missing JARs");
            }
            catch (Exception ex) {
                Logger.getLogger(ProbeSupportPluginLoader.class.getName()).info("Unable to load the " + a3extension.getUniqueIdentifier() +" extension: " + ex.getMessage());
            }
        }
    }
}
