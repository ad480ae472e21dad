package com.talnoro.ghTester.probe.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.performance.ProbeDefinition;
import com.talnoro.ghTester.probe.ui.ProbeResourceComparator;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers for finding, creating and labelling probe resources attached to a physical
 * resource.
 */
public class ProbeResourceUtils {

    /**
     * Convenience method to create a probe resource, set the default name,
     * plugin id and fetch the plugin config ready for population via the GUI
     * componentry
     *
     * @param project
     * @param physicalResourceID
     * @param pluginID
     * @param isDefaultProbe
     * @return
     */
    public static ProbeResource createProbeResource(Project project, String physicalResourceID, String pluginID, boolean isDefaultProbe){

        ProbeResource resource = new ProbeResource(project);
        // Default probes get DEFAULT_NAME. All others start with NON_DEFAULT_NAME and are renamed
        // through the GUI.
        if (isDefaultProbe){
            resource.setProbeName(ProbeResource.DEFAULT_NAME);
        } else {
            resource.setProbeName(ProbeResource.NON_DEFAULT_NAME);
        }
        resource.setPhysicalResourceID(physicalResourceID);
        resource.setDefaultProbe(isDefaultProbe);

        ProbeDefinition defintion = new ProbeDefinition();
        defintion.setPluginID(pluginID);
        // The shape of the plugin config is decided by ProbeManager for this plugin ID.
        Config config = ProbeManager.getInstance().createProbeConfig(pluginID);
        defintion.setPluginConfiguration(config);

        resource.setProbeDefinition(defintion);
        return resource;
    }

    /**
     * Returns all the probe resources associated with the given phys resource
     *
     * @param project
     * @param physicalResourceID
     * @return
     */
    public static List<ProbeResource> getProbeResourcesForPhysicalResource(Project project, String physicalResourceID) {
        List<ProbeResource> ret = new ArrayList<ProbeResource>();
        // Scans every probe resource in the project, so cost grows with project size rather than
        // with the number of matches.
        Collection<IApplicationItem> itemsOfType = project.getApplicationModel().getItemsOfType("probe_resource");
        for (IApplicationItem item : itemsOfType) {
            EditableResource editableResource = project.getApplicationModel().getEditableResource(item.getID());
            // Every "probe_resource" item is assumed to resolve to a ProbeResource. Items that
            // resolve to null are skipped.
            ProbeResource pr = (ProbeResource)editableResource;
            if (pr != null){
                // Each probe must have a non-null physical resource ID. A null argument matches
                // nothing.
                if (pr.getPhysicalResourceID().equals(physicalResourceID)) {
                    ret.add(pr);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the IDs of all of the probe resources associated with the given phys resource
     *
     * @param project
     * @param physicalResourceID
     * @return
     */
    public static List<String> getProbeIDsForPhysicalResource(Project project, String physicalResourceID){
        List<String> probeList = new ArrayList<String>();

        // IDs come back in the same order as the probe resources found.
        List<ProbeResource> probeResourcesForPhysicalResource = getProbeResourcesForPhysicalResource(project, physicalResourceID);
        for (ProbeResource pr : probeResourcesForPhysicalResource) {
            probeList.add(pr.getID());
        }

        return probeList;
    }

    /**
     * Return the specified probe definition from the specified environment.
     * @param project
     * @param environment
     * @param infrastructureId
     * @param probeId
     * @return
     */
    public static ProbeDefinition getProbeDefinition(Project project, Environment environment, String infrastructureId, String probeId){
        // Stays null when probeId does not resolve to a resource.
        ProbeDefinition ret = null;

        ProbeResource probeResource = (ProbeResource) project.getApplicationModel().getEditableResource(probeId);
        if (probeResource != null) {
            ret = probeResource.getProbeDefinition();
            // The resource's default agent is used only when the definition has no agent of its
            // own.
            if (ret.getAgentResourceID() == null){
                ret.setAgentResourceID(probeResource.getDefaultAgentResourceID());
            }
            // Without an environment, or without a binding for infrastructureId, the plugin config
            // is left undecorated.
            if (environment != null) {
                String physicalResourceID = environment.getBinding(infrastructureId);
                if (physicalResourceID != null) {
                    ProbeManager.getInstance().decorateProbeConfigFromPhysicalResource(project.getApplicationModel().getEditableResource(physicalResourceID),
                            ret.getPluginID(), ret.getPluginConfiguration());
                }
            }
        }
        return ret;
    }


    /**
     * Get the default display formatting for the probe, without the host.
     * @param r
     * @return
     */
    public static String getDisplayDescription(ProbeResource r){
        // A null resource passes null for the type and the name instead of throwing here.
        String type = r != null ? r.getProbeDefinition().getPluginID() : null;
        String name = r != null ? r.getProbeName() : null;
        return ProbeResourceComparator.TYPE_LABEL_PROVIDER.getName(type) + " (" + name + ")";
    }

    /**
     * Get the default display formatting for the probe, including the host.
     * @param r
     * @return
     */
    public static String getDisplayDescriptionWithHost(ProbeResource r){
        StringBuilder b = new StringBuilder();
        // Produces "host - type (name)". Unlike getDisplayDescription, r must be non-null here.
        b.append(X_getPhysicalResourceName(r));
        b.append(" - ");
        b.append(getDisplayDescription(r));
        return b.toString();
    }

    /**
     *
     * @param r
     * @return
     *      The name of the physical resource that this probe is associated with
     */
    private static String X_getPhysicalResourceName(ProbeResource r) {
        Project project = r.getProject();
        String resourceID = r.getPhysicalResourceID();
        IApplicationItem item = project.getApplicationModel().getItem(resourceID);
        // Shows "Unknown" when the physical resource ID is not an item in the model.
        return item != null ? item.getName() : "Unknown";
    }
}
