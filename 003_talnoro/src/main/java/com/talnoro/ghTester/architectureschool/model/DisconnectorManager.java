/*
 * Holds a single shared registry of Disconnector instances keyed by item type, built once when the
 * class loads. Entries from the extension registry are added first. Then one shared
 * TransportDisconnector is registered under every template ID in the "Transports" group, replacing
 * any registry entry with the same key. The map is a plain HashMap with no synchronization.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.architectureschool.extensions.DisconnectorItem;
import com.talnoro.ghTester.architectureschool.extensions.DisconnectorRegistry;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.management.Manager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DisconnectorManager implements Manager<Disconnector> {

    private final Map<String, Disconnector> m_disconnectors = new HashMap<>();

    /**
     * Created eagerly, so both loads run during class initialisation. A failure there surfaces as
     * an error on first use of the class.
     */
    private static final DisconnectorManager s_instance = new DisconnectorManager();

    public static DisconnectorManager getInstance() {
        return s_instance;
    }

    private DisconnectorManager() {
        X_loadFromRegistry();
        // The defaults run second so that they win on any key both sources supply.
        X_loadDefaultDisconnectors();
    }

    @Override
    public Disconnector addInstance(final String key, final Disconnector instance) {
        // Returns the disconnector previously stored under the key, or null if there was none.
        return m_disconnectors.put(key, instance);
    }

    @Override
    public Disconnector getInstance(final String key) {
        return m_disconnectors.get(key);
    }

    public Collection<Disconnector> getInstances() throws Exception {
        // The map's live values view, which reflects later additions and removals.
        return m_disconnectors.values();
    }

    @Override
    public Disconnector removeInstance(final String key) throws Exception {
        return m_disconnectors.remove(key);
    }

    private void X_loadFromRegistry() {
        for (final DisconnectorItem item : DisconnectorRegistry.getExtensions()) {
            try {
                addInstance(item.getItemType(), item.getDisconnector());
            }
            catch (final Exception ex) {
                // Any extension that fails to supply its disconnector aborts the whole load.
                throw new RuntimeException(ex);
            }
        }
    }

    private void X_loadDefaultDisconnectors() {
        final TransportDisconnector td = new TransportDisconnector();
        for (final String transportType : EditableResourceManagerUtils.getTemplateIDsOfGroup("Transports")) {
            addInstance(transportType, td);
        }
    }
}
