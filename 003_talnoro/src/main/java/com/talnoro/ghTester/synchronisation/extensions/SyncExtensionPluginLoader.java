/*
 * Registers each synchronisation extension found in the service registry with the
 * SynchronisationSupportManager singleton, pairing the extension's resource type with its factory.
 */
package com.talnoro.ghTester.synchronisation.extensions;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.synchronisation.model.SynchronisationSupportManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SyncExtensionPluginLoader {
	public static final void registerExtensions() {
		for (ServiceReference<SyncExtension> extensionReference : ServiceRegistry.getServiceReferences(SyncExtension.EXTENSION_POINT_ID)) {
			// Each extension is tried on its own. A NoClassDefFoundError needs its own clause
			// because it is an Error, not an Exception. Both failure kinds are logged at INFO, and
			// the loop goes on to the next reference.
			try {
				SyncExtension extension = extensionReference.getService();
				SynchronisationSupportManager.getInstance().registerExtension(extension.getResourceType(), extension.getFactory());

			} catch (NoClassDefFoundError e) {
				// extension will not support this synchronisation but this is ok
				Logger
				.getLogger(SyncExtensionPluginLoader.class.getName())
				.log(Level.INFO, "Plug-in unable to load Synchronisation extension for " + extensionReference.getUniqueIdentifier() + " as missing JARs");
			} catch (Exception ex) {
				// this could not be extension specific and we want to know.
				Logger
				.getLogger(SyncExtensionPluginLoader.class.getName())
				.log(Level.INFO, "Unable to load the " + extensionReference.getUniqueIdentifier() + " extension: " + ex.getMessage());
			}
		}
	}

}
