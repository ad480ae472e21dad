/*
 * Hooks application model plugins into the ApplicationModelManager singleton through a
 * ServiceRegistry listener typed to ApplicationModelPlugin. Each service reference passed to the
 * callback registers that plugin's resource type with its default model root. A failure is
 * reported through GeneralUtils and does not escape the callback.
 */
package com.talnoro.ghTester.applicationmodel.extensions;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.applicationmodel.ApplicationModelManager;
import com.talnoro.utils.GeneralUtils;

/**
 * A class to load the application model plugins and register these with the
 * ApplicationModelManager so they are available as extensions
 */

public class ApplicationModelPluginLoader
{
    public static final void registerExtensions()
    {
        final ApplicationModelManager manager = ApplicationModelManager.getInstance();
        // A final local lets the anonymous listener reach the manager whenever the registry calls
        // back.
        ServiceRegistry.ServiceListener<ApplicationModelPlugin> listener = new ServiceRegistry.ServiceListener<ApplicationModelPlugin>(ApplicationModelPlugin.class)
        {
            public void callback(ServiceReference<ApplicationModelPlugin> reference)
            {
                try
                {
                    ApplicationModelPlugin plugin = reference.getService();
                    manager.registerExtension(plugin.getResourceType(), plugin.getDefaultApplicationModelRoot());
                }
                catch(NoClassDefFoundError ex)
                {
                    // NoClassDefFoundError extends Error, not Exception, so without this catch it
                    // would pass the catch below and leave the callback.
                    GeneralUtils.handleException("Plug-in unable to load Application Item extension for " + reference.getUniqueIdentifier() + " as missing JARs", ex);
                }
                catch(Exception ex)
                {
                    GeneralUtils.handleException("Unable to load the " + reference.getUniqueIdentifier() + " extension: " + ex.getMessage(), ex);
                }
            }
        };
        
        ServiceRegistry.registerServiceListener(listener);
    }
}
