package com.talnoro.ghTester.stub.publish.docker;

import com.talnoro.a3.a3core.InheritedLibraryContribution;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.configurator.HostPluginMap;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.google.common.collect.Multimap;

import java.util.Dictionary;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;

/**
 * This class achieves the task of linking:
 * <ol>
 * <li>transports which are used in a stub</li>
 * <li>to their library root, and</li>
 * <li>all the classes which are contained under that library root (based on a mapping of library place holders to a list of files/directories)</li>
 * </ol>
 *
 */
public class LibraryResolver {

    /**
     * Returns an Multimap of user lib roots to jar files (for jars in that library place holder) for a given transport.
     *
     * @param transport
     *            The transport
     * @return the transport's jars. Never <code>null</code>
     */
    public static Multimap<String, PathSet> getUserLibRootToJarMapForTransport(Transport transport) {
        // For InheritedLibraryContribution transports the host plugin comes from the bundle name
        // the transport reports, not from the bundle that loaded its class, so jars are looked up
        // under that declared plugin.
        final String hostPlugin;
        if(transport instanceof InheritedLibraryContribution) {
            hostPlugin = stripUnwanted(((InheritedLibraryContribution)transport).getLibraryBundleSymbolicName());
        } else {
            hostPlugin = getHostPluginForTransport(transport);
        }
        return HostPluginMap.getInstance().getUserLibRootToLibMgrJarsMap(hostPlugin);
    }

    /**
     * Returns an Multimap of user lib roots to jar files (for jars in that library place holder) for databases.
     *
     * @return the JDBC jars. Never <code>null</code>
     */
    public static Multimap<String, PathSet> getUserLibRootToJarMapForDatabases() {
        return HostPluginMap.getInstance().getUserLibRootToLibMgrJarsMap("com.talnoro.a3", "JDBC");
    }

    /**
     * Returns all the general lib roots for a given transport.
     *
     * @param transport
     *            the given Transport
     *
     * @return the Set of generic library place holders for that transport's jars. Never <code>null</code>.
     */
    public static Set<String> getUserLibRootsForTransport(Transport transport) {
        // This always uses the bundle that loaded the transport class, even for
        // InheritedLibraryContribution transports.
        return HostPluginMap.getInstance().getUserLibRootsForHostPlugin(getHostPluginForTransport(transport));
    }

    private static String getHostPluginForTransport(Transport transport) {
        // The transport class must come from an OSGi bundle; otherwise FrameworkUtil returns null
        // here.
        Bundle bundle = FrameworkUtil.getBundle(transport.getClass());
        Dictionary<String, String> headers = bundle.getHeaders();
        String symbolicName = headers.get(Constants.BUNDLE_SYMBOLICNAME);
        return stripUnwanted(symbolicName);
    }

    /**
     * Bundle-SymbolicName may carry directives after a semicolon, so "a.b;singleton:=true" becomes
     * "a.b". A name with no semicolon, or one starting with a semicolon, is returned unchanged.
     */
    private static String stripUnwanted(String symbolicName) {
        int semiColon = symbolicName.indexOf(";");
        if (semiColon > 0) {
            symbolicName = symbolicName.substring(0, semiColon);
        }
        return symbolicName;
    }

}
