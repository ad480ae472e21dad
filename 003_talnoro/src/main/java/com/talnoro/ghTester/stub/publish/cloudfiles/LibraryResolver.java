package com.talnoro.ghTester.stub.publish.cloudfiles;

import com.talnoro.a3.a3core.InheritedLibraryContribution;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.configurator.HostPluginMap;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.a3utils.configurator.UserLibsPublishFilter;
import com.talnoro.a3.a3utils.configurator.UserLibsPublishFilterProvider;
import com.google.common.collect.Multimap;

import java.util.Dictionary;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * This class exposes methods to get access to user library jar files that are required by stubs.
 */
public class LibraryResolver {
    /**
     * Given a transport, get a collection of the user library jar files that are required by
     * this transport's host plugin.
     *
     * @param  transport Transport for which a map of user library root --> {@link PathSet} is required.
     * @return A {@link Multimap} (keys = user library root, values = {@link PathSet}).
     */
    public static Multimap<String, PathSet> getUserLibRootToJarMapForTransport(final Transport transport) {
        String hostPluginForTransport;

        // Transports that inherit a library contribution name the bundle whose user libraries
        // apply. All others use the bundle that loaded their class.
        if (transport instanceof InheritedLibraryContribution) {
            hostPluginForTransport = stripUnwanted(((InheritedLibraryContribution) transport).getLibraryBundleSymbolicName());
        } else {
            hostPluginForTransport = getHostPluginForTransport(transport);
        }

        // The filter stays null unless the transport supplies its own.
        UserLibsPublishFilter filter = null;
        if (transport instanceof UserLibsPublishFilterProvider) {
            UserLibsPublishFilterProvider userLibsPublishFilterProvider = (UserLibsPublishFilterProvider) transport;
            filter = userLibsPublishFilterProvider.getPluginFilter();
        }

        return HostPluginMap.getInstance().getUserLibRootToLibMgrJarsMap(hostPluginForTransport, filter);
    }

    /**
     * Provides a collection of the user library jar files that are required for ALL databases exported by the cloud files publisher.
     * This returns all 'JDBC' libs.
     *
     * @return A {@link Multimap} of user library root to {@link PathSet}s.
     */
    public static Multimap<String, PathSet> getUserLibRootToJarMapForDatabases() {
        Multimap<String, PathSet> map =  HostPluginMap.getInstance().getUserLibRootToLibMgrJarsMap(
                "com.talnoro.a3",
                new UserLibsPublishFilter() {

                    @Override
                    public boolean exclude(final String jarsRootDirectoryName, final String providerId) {
                        // Keeps only jars under the "JDBC" root directory and excludes every other
                        // root. The provider id is ignored, so all JDBC libraries are returned
                        // whichever database is used.
                        return !jarsRootDirectoryName.equals("JDBC");
                    }
                });

        return map;
    }

    /**
     * Get the jar files contained in the required user libraries for the given transport.
     * WARNING: The returned paths do NOT represent exact paths to a jar but paths to the user library DIRECTORY required by the given transport.
     */
    public static Set<String> getUserLibRootsForTransport(final Transport transport) {
        // Unlike getUserLibRootToJarMapForTransport, this ignores InheritedLibraryContribution and
        // always uses the bundle that loaded the transport class.
        return HostPluginMap.getInstance().getUserLibRootsForHostPlugin(getHostPluginForTransport(transport));
    }

    /**
     * Retrieve the host plugin id for the given transport, taken from the symbolic name of the bundle
     * that loaded the transport's class.
     */
    private static String getHostPluginForTransport(final Transport transport) {
        // The transport class must come from an OSGi bundle, because getBundle returns null
        // otherwise.
        final Bundle b = FrameworkUtil.getBundle(transport.getClass());
        @SuppressWarnings("unchecked")
        final Dictionary<String, String> headers = b.getHeaders();
        final String symbolicName = headers.get("Bundle-SymbolicName");
        return stripUnwanted(symbolicName);
    }

    /**
     * Drops any directives after the first semicolon, so "com.x;singleton:=true" becomes "com.x".
     * A semicolon at index 0 is left in place.
     */
    private static String stripUnwanted(String symbolicName) {
        int semiColon = symbolicName.indexOf(";");
        if ( semiColon > 0 ) {
            symbolicName = symbolicName.substring(0, semiColon);
        }
        return symbolicName;
    }
}
