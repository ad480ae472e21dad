/*
 * Singleton enum mapping a physical resource type to the translator that reports which host a
 * resource of that type runs on. The map is filled once from NetworkModelPlugin services when the
 * enum class is initialised.
 */
package com.talnoro.ghTester.network.model;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum NetworkModelPluginManager {

    INSTANCE;

    public static NetworkModelPluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keyed by resource type; registering a second translator for the same type replaces the
     * first.
     */
    private final Map<String, EditableResourcePhysicalHostTranslator> m_translators = new HashMap<String, EditableResourcePhysicalHostTranslator>();

    static {

        // Runs once at class initialisation, after INSTANCE and its map already exist, so
        // getInstance() is usable here. A plug-in whose classes cannot load, or whose service
        // throws, is logged at INFO and skipped while the rest still register.
        for (final ServiceReference<NetworkModelPlugin> a3extension : ServiceRegistry
                .getServiceReferences(NetworkModelPlugin.EXTENSION_POINT_ID)) {
            try {
                final NetworkModelPlugin extension = a3extension.getService();
                getInstance()
                        .registerNetworkExtension(extension.getPhysicalResourceType(), extension.getTranslator());
            }
            catch (final NoClassDefFoundError e) {
                Logger.getLogger(NetworkModelPluginManager.class.getName()).log(
                        Level.INFO,
                        new StringBuilder().append("Plug-in unable to load Network Model extension for ")
                                .append(a3extension.getUniqueIdentifier()).append(" as missing JARs").toString());
            }
            catch (final Exception ex) {
                Logger.getLogger(NetworkModelPluginManager.class.getName()).log(
                        Level.INFO,
                        new StringBuilder().append("Unable to load the ").append(a3extension.getUniqueIdentifier())
                                .append(" extension: ").append(ex.getMessage()).toString());
            }
        }
    }

    public void registerNetworkExtension(final String physicalResourceType, final EditableResourcePhysicalHostTranslator networkAddressTranslator) {
        m_translators.put(physicalResourceType, networkAddressTranslator);
    }

    /**
     * Returns null for a null resource or a type with no translator; NetworkModel then has only a
     * null name to resolve.
     */
    String getPhysicalHostForEditableResource(final EditableResource resource) {
        if (resource != null) {
            final EditableResourcePhysicalHostTranslator translator = m_translators.get(resource.getType());
            if (translator != null) {
                return translator.getHost(resource);
            }
        }
        return null;
    }
}
