/*
 * Writes a map from logical component ID to lists of probe resource references into a Config tree,
 * and reads such a tree back into a map. Each map entry becomes one probeusage child that holds
 * the ID under logicalID and one unnamed child per reference, filled by saveState. Reading walks
 * those probeusage children and rebuilds each list through the ProbeResourceReference(Config)
 * constructor, so both sides must keep the same two key constants.
 */
package com.talnoro.ghTester.gui.resourceviewer.probetree;

import com.talnoro.config.Config;
import com.talnoro.ghTester.probe.model.ProbeResourceReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serialisation code for the ProbeUsage.
 */
public class ProbeUsageSerialiser {
    private static final String CONFIG_PROBE_USAGE = "probeusage"; //$NON-NLS-1$
    private static final String LOGICAL_RESOURCE_ID = "logicalID"; //$NON-NLS-1$

    /**
     * A null or empty map adds no children and leaves the config as it was; entries are written in
     * the map's own iteration order.
     */
    public static void serialiseToConfig(Config config, Map<String, List<ProbeResourceReference>> probeUsage) {
        if (probeUsage == null || probeUsage.isEmpty()) {
            return;
        } // if

        for (Map.Entry<String, List<ProbeResourceReference>> entry : probeUsage.entrySet()) {
            Config usageConfig = config.createNew(CONFIG_PROBE_USAGE);
            X_serialiseUsageEntry(usageConfig, entry);
            config.addChild(usageConfig);
        } // for
    }

    /**
     * Results go into the caller's map, so an ID already present or repeated in the config keeps
     * only the last list read, and every child of a probeusage entry is read as a reference.
     */
    public static void deserialiseFromConfig(Config config, Map<String, List<ProbeResourceReference>> probeUsage) {
        Iterator<Config> usages = config.getChildrenCalled(CONFIG_PROBE_USAGE).iterator();
        if (usages == null || !usages.hasNext()) {
            return;
        } // if

        while (usages.hasNext()) {
            Config entry = usages.next();
            String logicalResourceID = entry.getString(LOGICAL_RESOURCE_ID);
            List<ProbeResourceReference> prrs = new ArrayList<ProbeResourceReference>();
            Iterator<Config> references = entry.getChildren().iterator();
            while (references.hasNext()) {
                ProbeResourceReference prr = new ProbeResourceReference(references.next());
                prrs.add(prr);
            } // while

            probeUsage.put(logicalResourceID, prrs);
        } // while
    }

    private static void X_serialiseUsageEntry(Config config, Map.Entry<String, List<ProbeResourceReference>> entry) {
        // firstly, the logical id
        config.set(LOGICAL_RESOURCE_ID, entry.getKey());

        // each probe resource reference
        for (ProbeResourceReference prr : entry.getValue()) {
            Config prrConfig = config.createNew();
            prr.saveState(prrConfig);
            config.addChild(prrConfig);
        } // for
    }
}
