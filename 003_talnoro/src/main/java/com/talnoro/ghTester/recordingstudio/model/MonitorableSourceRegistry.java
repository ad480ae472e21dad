/*
 * Maps source type names to the GUI factories that edit them. The first time the class is loaded,
 * it asks the service registry for every MonitorableSourcePlugin and registers each plug-in's
 * factory under that plug-in's source type. Afterwards, lookups and registrations synchronize on
 * the class lock.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.eventmonitor.EventMonitorGUIFactory;
import com.talnoro.ghTester.recordingstudio.extensions.MonitorableSourcePlugin;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MonitorableSourceRegistry {
    private static HashMap<String, EventMonitorGUIFactory> s_editors = new HashMap<>();

    static {
        for (ServiceReference<MonitorableSourcePlugin> sr : ServiceRegistry.<MonitorableSourcePlugin>getServiceReferences(MonitorableSourcePlugin.EXTENSION_POINT_ID)) {
            try {
                MonitorableSourcePlugin extension = sr.getService();
                registerEditorFactory(extension.getSourceType(), extension.getFactory());

            } catch (NoClassDefFoundError e) {
                Logger.getLogger(MonitorableSourceRegistry.class.getName()).log(Level.INFO,
                        "Plug-in unable to load External Resource extension for " +
                        sr.getUniqueIdentifier() + " as missing JARs");

            } catch (Exception ex) {
                Logger.getLogger(MonitorableSourceRegistry.class.getName()).log(Level.INFO,
                        "Unable to load the " + sr.getUniqueIdentifier() + " extension: " + ex.getMessage());
            }
        }
    }

    public static synchronized void registerEditorFactory(String type, EventMonitorGUIFactory editorFactory) {
        // A later registration for the same type replaces the earlier factory.
        s_editors.put(type, editorFactory);
    }

    public static synchronized EventMonitorGUIFactory getEditorFactory(String id) {
        // Returns null when no factory is registered under the id.
        return s_editors.get(id);
    }


}
