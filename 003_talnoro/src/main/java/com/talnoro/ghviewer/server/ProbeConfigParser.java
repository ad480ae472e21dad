package com.talnoro.ghviewer.server;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the probe configuration that a performance test saved with its results.
 */
public class ProbeConfigParser {

	/**
	 * @return the plugin ids of probesUsed/probe, in their order; empty when none was used
	 */
	public static Collection<String> retrieveProbeIDs(Config probeConfig) {
		List<String> ids = new ArrayList<String>();
		Config probesUsed = probeConfig.getChild("probesUsed");
		if (probesUsed != null) {
			for (Config probe : probesUsed.getChildrenCalled("probe")) {
				String id = probe.getString("id");
				if (id != null) {
					ids.add(id);
				}
			}
		}
		return ids;
	}
}
