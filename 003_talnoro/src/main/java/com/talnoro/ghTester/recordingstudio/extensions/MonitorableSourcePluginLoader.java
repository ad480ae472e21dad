/*
 * Registers each service found under the MonitorableSourcePlugin extension point with
 * MonitorableSourceRegistry, keyed by the plug-in's source type. A plug-in that cannot be loaded
 * or that throws is logged at INFO level and skipped, and the loop moves on to the next one.
 */
package com.talnoro.ghTester.recordingstudio.extensions;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.recordingstudio.model.MonitorableSourceRegistry;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MonitorableSourcePluginLoader {
	public static final void registerExtensions() {
		for (ServiceReference<MonitorableSourcePlugin> a3extension : ServiceRegistry.getServiceReferences(MonitorableSourcePlugin.EXTENSION_POINT_ID)) {
			try {
				MonitorableSourcePlugin extension = a3extension.getService();
				MonitorableSourceRegistry.registerEditorFactory(extension.getSourceType(), extension.getFactory());
			} catch (NoClassDefFoundError e) {
				Logger.getLogger(MonitorableSourcePluginLoader.class.getName()).log(Level.INFO, "Plug-in unable to load External Resource extension for "+ a3extension.getUniqueIdentifier() +" as missing JARs");
			} catch (Exception ex) {
				Logger.getLogger(MonitorableSourcePluginLoader.class.getName()).log(Level.INFO, "Unable to load the " + a3extension.getUniqueIdentifier() + " extension: " + ex.getMessage());
			}
		}
	}
}
