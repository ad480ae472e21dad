package com.talnoro.ghTester.project.core;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** For each resource, holds the db server url and resource version
 *
 */
public class PublishedResourceInfo {

    public static class PublishedInfo {
        private final int m_vMajor;
        private final int m_vMinor;

        private final String m_domain;
        private final String m_serverUrl;

        private PublishedInfo(int vMajor, int vMinor, String domain, String serverUrl) {
            m_vMajor = vMajor;
            m_vMinor = vMinor;
            m_domain = domain;
            m_serverUrl = serverUrl;
        }

        public int getVMajor() {
            return m_vMajor;
        }

        public int getVMinor() {
            return m_vMinor;
        }

        public String getDomain() {
            return m_domain;
        }

        public String getServerUrl() {
            return m_serverUrl;
        }

    }

    /**
     * Keyed by a set of ids, so order and duplicates in the caller's collection do not matter. For
     * example, [a, b] and [b, a, a] map to the same entry.
     */
    private final Map<Set<String>, PublishedInfo> m_publishedInfo = new HashMap<>();

    private PublishedResourceInfo() {
    }

    /** new PublishedResourceInfo object
     *
     * @return a new object, loaded from the config if one is given
     */
    public static PublishedResourceInfo create(Config config) {
        PublishedResourceInfo ret = new PublishedResourceInfo();
        if (config != null) {
            ret.X_load(config);
        }
        return ret;
    }

    /** set the published info for a resource
     *
     * @param ids
     * @param vMajor
     * @param vMinor
     * @param domain
     * @param serverUrl
     */
    public void setInfo(Collection<String> ids, int vMajor, int vMinor, String domain, String serverUrl) {
        // Copies the ids, so later changes to the caller's collection leave the key intact.
        // Replaces any earlier entry for the same set.
        m_publishedInfo.put(new HashSet<>(ids), new PublishedInfo(vMajor, vMinor, domain, serverUrl));
    }

    /** get the published info for a resource
     *
     * @param ids
     * @return PublishedInfo for resource. May be null if resource
     *         is not published.
     */
    public PublishedInfo getInfo(Collection<String> ids) {
        return m_publishedInfo.get(new HashSet<>(ids));
    }

    /** save the content of this object to the config object.
     *
     * @param config
     */
    public void save(Config config) {
        // Appends entries without removing existing children of config. Entry order follows
        // HashMap iteration, not insertion.
        for (Set<String> ids : m_publishedInfo.keySet()) {
            PublishedInfo pi = m_publishedInfo.get(ids);

            Config infoChild = config.createNew("info");
            infoChild.set("vMajor", pi.getVMajor());
            infoChild.set("vMinor", pi.getVMinor());
            infoChild.set("domain", pi.getDomain());
            infoChild.set("serverUrl", pi.getServerUrl());

            for (String id : ids) {
                Config idChild = infoChild.createNew("resource");
                idChild.set("id", id);
                infoChild.addChild(idChild);
            }

            config.addChild(infoChild);
        }
    }

    /**
     * Reads the layout written by save. Every child is an info entry and every grandchild is a
     * resource id. Missing versions default to 0, and missing domain and URL to "". When two
     * entries have the same id set, the later one wins.
     */
    private void X_load(Config config) {
        for (Iterator<Config> itInfo = config.getChildren().iterator(); itInfo.hasNext();) {
            Config info = itInfo.next();

            List<String> ids = new ArrayList<>();
            for (Iterator<Config> itResId = info.getChildren().iterator(); itResId.hasNext();) {
                Config resId = itResId.next();
                ids.add(resId.getString("id"));
            }

            setInfo(ids,
                    info.getInt("vMajor", 0),
                    info.getInt("vMinor", 0),
                    info.getString("domain", ""),
                    info.getString("serverUrl", ""));
        }
    }
}
