package com.talnoro.ghTester.probe.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghviewer.dictionary.IDictionaryPlugin;

/**
 * Wrapper class around a reference to a particular probe.
 * The probe need not actually exist. A probe is identified by its name,
 * probe type and the friendly name of the probe type.
 *
 */
public final class ProbeResourceReference implements Comparable<ProbeResourceReference>{

    private static final String NAME = "n";
    private static final String TYPE = "t";
    private static final String FRIENDLY_NAME = "fn";

    private final String m_pluginType;
    private final String m_name;
    private final String m_pluginFriendlyName;

    /**
     * The live plugin registry wins over the stored name. The fallback is used only when no plugin
     * with this ID is registered.
     */
    private static final String getFriendlyName(String pluginId, String otherwise) {
        IDictionaryPlugin plugin = GHTester.getDictionaryFactory().getPluginRepository().getPlugin(pluginId);
        if(plugin != null) {
            return plugin.getFriendlyName();
        }
        return otherwise;
    }

    public ProbeResourceReference(ProbeResource pr) {
        // Passes a null friendly name, so the name always comes from the registry, or from the
        // "library missing for:" fallback.
        this(pr.getProbeDefinition().getPluginID(), null, pr.getProbeName());
    }

    public ProbeResourceReference(String pluginType, String pluginFriendlyName, String name) {
        m_pluginType = pluginType;
        // A reference to an uninstalled plugin still gets a non-null friendly name, for example
        // "library missing for: X" when none was supplied.
        m_pluginFriendlyName = getFriendlyName(pluginType, pluginFriendlyName == null ? "library missing for: " + pluginType : pluginFriendlyName);
        m_name = name;
    }

    public ProbeResourceReference(Config config) {
        this(config.getString(TYPE), config.getString(FRIENDLY_NAME), config.getString(NAME));
    }

    /**
     *
     * @return
     *      The name of the probe
     */
    public String getProbeName(){
        return m_name;
    }

    /**
     *
     * @return
     *      The plugin ID of the probe type
     */
    public String getProbeType(){
        return m_pluginType;
    }

    /**
     *
     * @return
     *      The userfriendly name of the probe type
     */
    public String getProbeTypeFriendlyName(){
        return m_pluginFriendlyName;
    }

    /**
     * Save this object to the given config
     * @param config
     */
    public void saveState(Config config){
        // Writes the same keys that the Config constructor reads. The friendly name saved is the
        // resolved one, not necessarily the one passed in.
        config.set(NAME, getProbeName());
        config.set(TYPE, getProbeType());
        config.set(FRIENDLY_NAME, getProbeTypeFriendlyName());
    }

    @Override
    public int hashCode(){
        // Uses the same three fields as equals. Name and type must be non-null here, in equals and
        // in compareTo.
        return getProbeName().hashCode() +
        getProbeType().hashCode() +
        getProbeTypeFriendlyName().hashCode();
    }

    @Override
    public boolean equals(Object obj){
        // Object identity shortcut.
        if (super.equals(obj)){
            return true;
        }

        if (obj instanceof ProbeResourceReference){
            ProbeResourceReference that = (ProbeResourceReference)obj;
            if (this.getProbeType().equals(that.getProbeType()) &&
                this.getProbeName().equals(that.getProbeName()) &&
                this.getProbeTypeFriendlyName().equals(that.getProbeTypeFriendlyName())){
                return true;
            }
            return false;
        }

        return false;
    }

    @Override
    public int compareTo(ProbeResourceReference o) {
        // Sorts by friendly name, then by probe name. The plugin type itself takes no part in the
        // ordering.
        int compare = getProbeTypeFriendlyName().compareTo(o.getProbeTypeFriendlyName());
        if (compare != 0) {
            return compare;
        }
        return getProbeName().compareTo(o.getProbeName());
    }
}
