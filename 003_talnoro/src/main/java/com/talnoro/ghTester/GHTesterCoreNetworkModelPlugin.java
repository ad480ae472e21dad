/*
 * Lists three network model extensions and, given one of their ids, builds a NetworkModelPlugin
 * that pairs a type name string with a physical host translator. Each call creates new instances.
 * A null id, or any id other than the three listed, yields null.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.architectureschool.model.FileAccessPhysicalHostTranslator;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolPhysicalHostTranslator;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.agent.AgentPhysicalHostTranslator;

import java.util.Arrays;

/**
 * This provides the core network model plugin for gh tester resources.
 */
public class GHTesterCoreNetworkModelPlugin extends A3Plugin {

    private final String DESCRIPTION = GHMessages.GHTesterCoreNetworkModelPlugin_ritCoreNetwork; 
    
    private final A3Extension[] m_extensions = new A3Extension[] { 
            new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.agent"),
            new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.database"),
            new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.fileaccess")
        };

    @Override
    public Iterable<A3Extension> getExtensions() {
        // Returns a fixed-size list backed by m_extensions. Adding to it throws
        // UnsupportedOperationException, and calling set on it writes through to the array.
        return Arrays.asList(m_extensions);
    }

    @Override
    public Object getInstance( String extensionID) {
        if (extensionID == null) {
            return null;
        }
        
        // Ids are matched with case-sensitive equals, and each id handled here also appears in
        // m_extensions.
        if (extensionID.equals("net.model.agent")) {
            return new NetworkModelPlugin("agent_action", new AgentPhysicalHostTranslator());
        }
        else if (extensionID.equals("net.model.database")) {
            return new NetworkModelPlugin("database_connection_resource", new DatabaseConnectionPoolPhysicalHostTranslator());
        }
        else if (extensionID.equals("net.model.fileaccess")) {
            return new NetworkModelPlugin("file_access_resource", new FileAccessPhysicalHostTranslator());
        }
        
        return null;
    }
    
    @Override
    public String getDescription(){
        return DESCRIPTION;
    }
}
