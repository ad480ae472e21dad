/*
 * Registers every component tree plug-in returned by the service registry with the shared
 * ComponentTreeModelManager, mapping each plug-in's resource type to its component node type. Each
 * plug-in is handled in its own try block, so one that fails is logged and the loop moves on to
 * the next.
 */
package com.talnoro.ghTester.component.extensions;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.component.model.ComponentTreeModelManager;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loader for all A3 extensions for the Component Tree Model associated with
 * physical resources.
 *
 *
 */
public class ComponentTreeModelPluginLoader {
    /**
     * Load the plug-ins which can configure the {@link ComponentTreeModelManager}
     */
    public static final void registerExtensions() {
        ComponentTreeModelManager instance = ComponentTreeModelManager.getInstance();

        // The registry is queried once, and only the references in this collection are registered
        // by this call.
        Collection<ServiceReference<ComponentTreeModelPlugin>> serviceReferences = ServiceRegistry.<ComponentTreeModelPlugin>getServiceReferences(ComponentTreeModelPlugin.EXTENSION_POINT_ID);
        for (ServiceReference<ComponentTreeModelPlugin> a3extension : serviceReferences) {
            try{
                ComponentTreeModelPlugin extension = a3extension.getService();

                instance.registerComponentType(extension.getResourceType(), extension.getComponentNodeType());
            }
            catch (NoClassDefFoundError e) {
                Logger.getLogger(ComponentTreeModelPluginLoader.class.getName()).log(Level.INFO, "Plug-in unable to load Component Tree extension for " + a3extension.getUniqueIdentifier() + " as missing JARs");
            }
            catch (Exception ex) {
                Logger.getLogger(ComponentTreeModelPluginLoader.class.getName()).log(Level.INFO, "Unable to load the " + a3extension.getUniqueIdentifier() +" extension: " + ex.getMessage());
            }
        }
    }
}
