/*
 * Registers each network model plug-in from the service registry with NetworkModelPluginManager,
 * pairing its physical resource type with its translator. Missing classes and other exceptions are
 * logged at INFO for that plug-in alone, so the remaining plug-ins still load.
 */
package com.talnoro.ghTester.network.extensions;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.network.model.NetworkModelPluginManager;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkModelPluginLoader {
    public static final void registerExtensions(){
        // The registry is queried only once, at the time of this call.
        Collection<ServiceReference<NetworkModelPlugin>> serviceRefs = ServiceRegistry.getServiceReferences(NetworkModelPlugin.EXTENSION_POINT_ID);
        for (ServiceReference<NetworkModelPlugin> a3extension : serviceRefs){
            try{
                NetworkModelPlugin extension = a3extension.getService();
                
                NetworkModelPluginManager.getInstance().registerNetworkExtension(extension.getPhysicalResourceType(), extension.getTranslator());
            }
            catch (NoClassDefFoundError e) {
                Logger.getLogger(NetworkModelPluginLoader.class.getName()).log(Level.INFO, "Plug-in unable to load Network Model extension for " + a3extension.getUniqueIdentifier() + " as missing JARs");
            }
            catch (Exception ex) {
                Logger.getLogger(NetworkModelPluginLoader.class.getName()).log(Level.INFO, "Unable to load the " + a3extension.getUniqueIdentifier() +" extension: " + ex.getMessage());
            }
        }
    }
}
