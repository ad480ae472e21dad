package com.talnoro.ghTester.plotting.util.resources;

/**
 * Defines a generic listener interface that users of the ChartingResourceManager
 * can implement in order to be notified if the available templates change state.
 */
public interface ChartingResourceManagerListener {

    /**
     * Called when templates have been modified. This can either mean that the
     * list of available templates has changed (added/removed) or that one or more
     * of the templates' details have been changed (title/description for
     * example).
     */
    public void templatesModified();

}
