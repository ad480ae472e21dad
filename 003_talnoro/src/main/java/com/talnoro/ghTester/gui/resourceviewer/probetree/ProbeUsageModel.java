package com.talnoro.ghTester.gui.resourceviewer.probetree;

import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.scenario.ProbeUsage;
import com.talnoro.ghTester.probe.model.ProbeResource;
import com.talnoro.ghTester.probe.model.ProbeResourceReference;
import com.talnoro.ghTester.probe.model.ProbeResourceUtils;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds the probe usages for each monitorable id once, at construction. Later project changes are
 * not picked up because nothing calls X_initialise again.
 */
class ProbeUsageModel {
    private final List<String> m_monitorableDependencyIDs;
    private final Map<String, List<ProbeUsage>> m_usages = new HashMap<String, List<ProbeUsage>>();
    private final Project m_project;

    /**
     * Constructs the probe usage model based on the {@link ProbeResourceReference}s
     * being used for each monitorable dependency id.
     */
    public ProbeUsageModel(Project project, List<String> monitorableDependencyIDs) {
        m_project = project;
        // The caller's list is kept as given and is the same list that getMonitorableComponentIDs
        // returns.
        m_monitorableDependencyIDs = monitorableDependencyIDs;
        X_initialise();
    }

    /**
     * Returns the list of logical component's id which are monitorable.
     */
    public List<String> getMonitorableComponentIDs() {
        return m_monitorableDependencyIDs;
    }

    /**
     * The logical id is that of a monitorable component.
     * @param id the id of the logical component
     * @return the {@link ProbeUsage}s for the probe resources used on the bindings
     *          and hosts that map to the logical component.
     *          <code>Null</code> if no bindings were found.
     */
    public List<ProbeUsage> getProbeUsagesForLogicalComponentID(String id) {
        // Also null for an id that was not in the constructor's list. An id whose bindings carry
        // no probes maps to an empty list.
        return m_usages.get(id);
    }

    private void X_initialise() {
        for (String monitableID : m_monitorableDependencyIDs) {
            Set<String> physicalBindings =
                EnvironmentUtils.getAllPhysicalBindings(monitableID, m_project,
                                                        m_project.getEnvironmentRegistry());
            // Ids skipped here get no map entry, so lookups for them return null.
            if (physicalBindings == null) {
                // none found, move to the next one.
                continue;
            } // if

            List<ProbeUsage> probeUsages = new ArrayList<ProbeUsage>();
            List<ProbeResourceReference> allPRR = new ArrayList<ProbeResourceReference>();
            // A set, so a host shared by several physical bindings is searched only once.
            Set<String> hostIDs = new HashSet<String>();

            /*
             * Ideally we'll only want to include unique host ids and unique
             *  probe resources to avoid duplication. To do this, we'll collect
             * first based on the physical bindings found and then again based
             * on the host found.
             */
            Collection<ProbeResourceReference> physicalResourceProbeReferences = new TreeSet<ProbeResourceReference>();
            // Each TreeSet drops references that compare equal and keeps them sorted, so
            // ProbeResourceReference must be comparable.
            Collection<ProbeResourceReference> hostProbeReferences = new TreeSet<ProbeResourceReference>();

            for (String physicalID : physicalBindings) {
                X_addProbeResourceReferences(physicalID, physicalResourceProbeReferences);

                // collect the host that the physical resource maps to
                String hostID =
                    m_project.getNetworkModel().getHostForPhysicalResource(physicalID);
                // A physical resource with no host contributes only its own probes.
                if (hostID != null) {
                    hostIDs.add(hostID);
                } // if
            } // for

            for (String hostID : hostIDs) {
                X_addProbeResourceReferences(hostID, hostProbeReferences);
            } // for

            // Physical-binding probes come first, then host probes. Each part is sorted and unique
            // on its own, and the two are appended.
            allPRR.addAll(physicalResourceProbeReferences);
            allPRR.addAll(hostProbeReferences);

            for (ProbeResourceReference prr : allPRR) {
                probeUsages.add(new ProbeUsage(prr, false));
            } // for

            // A duplicate id in the constructor list recomputes and replaces the same entry.
            m_usages.put(monitableID, probeUsages);
        } // for
    }

    /**
     * The id may be a physical resource or a host id; both are looked up the same way.
     */
    private void X_addProbeResourceReferences(String physicalResourceID,
                                              Collection<ProbeResourceReference> probeResourceReferences) {
        for (ProbeResource pr : ProbeResourceUtils.getProbeResourcesForPhysicalResource(m_project, physicalResourceID)) {
            probeResourceReferences.add(new ProbeResourceReference(pr));
        } // for
    }
}
