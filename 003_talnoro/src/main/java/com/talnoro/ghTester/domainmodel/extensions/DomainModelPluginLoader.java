/*
 * Connects the domain model manager to two kinds of plug-in by registering service listeners with
 * the registry rather than querying it once. Physical item plug-ins contribute a resource type
 * together with its logical mapping types, while logical item plug-ins contribute only a resource
 * type. Both callbacks write into the same DomainModelManager instance captured at the start. Each
 * callback catches its own failures, so one bad plug-in does not propagate out of the listener.
 */
package com.talnoro.ghTester.domainmodel.extensions;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.a3.plugins.ServiceRegistry.ServiceListener;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loader for all A3 extensions for the Domain Model.
 *
 *
 */
public class DomainModelPluginLoader {
    public static final void registerExtensions() {
        // Fetched once here and captured by both anonymous listeners, so every callback registers
        // into this same instance.
        DomainModelManager manager = DomainModelManager.getInstance();

        ServiceListener<DomainModelPhysicalItemPlugin> physicalItemListener = new ServiceListener<DomainModelPhysicalItemPlugin>(DomainModelPhysicalItemPlugin.class) {

            @Override
            public void callback(ServiceReference<DomainModelPhysicalItemPlugin> a3extension) {
                try{
                    DomainModelPhysicalItemPlugin extension = (DomainModelPhysicalItemPlugin) a3extension.getService();

                    manager.registerPhysicalExtension(extension.getResourceType(), extension.getLogicalMappingTypes());
                }
                catch (NoClassDefFoundError e) {
                    Logger.getLogger(DomainModelPluginLoader.class.getName()).log(Level.INFO, "Plug-in unable to load Domain extension for " + a3extension.getUniqueIdentifier() + " as missing JARs");
                }
                catch (Exception ex) {
                    Logger.getLogger(DomainModelPluginLoader.class.getName()).log(Level.INFO, "Unable to load the " + a3extension.getUniqueIdentifier() +" extension: " + ex.getMessage());
                }
            }

        };

        // The physical listener is registered before the logical one is created.
        ServiceRegistry.registerServiceListener(physicalItemListener);

        ServiceListener<DomainModelLogicalItemPlugin> logicalItemListener = new ServiceListener<DomainModelLogicalItemPlugin>(DomainModelLogicalItemPlugin.class) {

            @Override
            public void callback(ServiceReference<DomainModelLogicalItemPlugin> a3extension) {
                try{
                    DomainModelLogicalItemPlugin extension = (DomainModelLogicalItemPlugin) a3extension.getService();

                    manager.registerLogicalExtension(extension.getResourceType());
                }
                catch (NoClassDefFoundError e) {
                    Logger.getLogger(DomainModelPluginLoader.class.getName()).severe("Plug-in unable to load Domain extension for " + a3extension.getUniqueIdentifier() + " as missing JARs");
                }
                catch (Exception ex) {
                    Logger.getLogger(DomainModelPluginLoader.class.getName()).severe("Unable to load the " + a3extension.getUniqueIdentifier() +" extension: " + ex.getMessage());
                }
            }

        };

        ServiceRegistry.registerServiceListener(logicalItemListener);
    }
}
