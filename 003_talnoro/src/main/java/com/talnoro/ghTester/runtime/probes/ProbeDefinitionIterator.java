package com.talnoro.ghTester.runtime.probes;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.performance.ProbeDefinition;
import com.talnoro.ghTester.probe.model.ProbeResource;
import com.talnoro.ghTester.probe.model.ProbeResourceReference;
import com.talnoro.ghTester.probe.model.ProbeResourceUtils;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The nested iterator: iterates through the infrastructure IDs, then
 * for each one iterates through all its associated probe IDs.
 */
public class ProbeDefinitionIterator implements Iterator<ProbeDefinition> {

	private final Project m_project;

	/**
	 * This holds only infrastructure IDs with at least one probe, so every list next() starts on
	 * has an element.
	 */
	private final Map<String, List<String>> m_boundProbeUsage;

	private String m_currentInfrastructureId;

	private final Iterator<String> m_infrastructureIds;

	private Iterator<String> m_probeIds;

	/**
	 * This is shared across all infrastructure IDs, so a probe bound to several of them is
	 * returned only once.
	 */
	private final Set<String> m_visitedProbeIDs = new HashSet<String>();

	private final Environment m_environment;

	private ProbeDefinitionIterator(Project project, Environment environment, Map<String, List<ProbeResourceReference>> totalProbeUsage) {
		m_project = project;
		m_environment = environment;
		// convert the logical infrastructure IDs in the probe 
		// list to the IDs that the probe resources
		// need to be in order to bind. i.e. we are converting from
		// the reference space to the (physical) resource space.
		m_boundProbeUsage = X_createUsage(totalProbeUsage);
		
		m_infrastructureIds = m_boundProbeUsage.keySet().iterator();
	}

	public static Iterator<ProbeDefinition> getInstance(Project project, Environment environment, Map<String, List<ProbeResourceReference>> probeUsage) {
		return new ProbeDefinitionIterator(project, environment, probeUsage);
	}

	@Override
	public boolean hasNext() {
		// A null iterator means no list is in progress, so the next key decides.
		if (m_probeIds == null) {
			return m_infrastructureIds.hasNext();
		}

		if (!m_probeIds.hasNext() && !m_infrastructureIds.hasNext()) {
			return false;
		}

		return true;
	}

	@Override
	public ProbeDefinition next() {
		if (m_probeIds == null) {
			m_currentInfrastructureId = m_infrastructureIds.next();
			m_probeIds = m_boundProbeUsage.get(m_currentInfrastructureId).iterator();
		}

		String probeId = m_probeIds.next();
		// The iterator is dropped as soon as it is empty, so hasNext never sees an exhausted list
		// and next moves on to the next key.
		if (!m_probeIds.hasNext()) {
			m_probeIds = null;
		}

		return ProbeResourceUtils.getProbeDefinition(m_project, m_environment, m_currentInfrastructureId, probeId);
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Converts the logical infrastructure ID an environment is bound to in the
	 * probe list, to the (one or more) physical resources and hosts that have
	 * probe resources associated with them, and returns a map of the probe IDs.
	 * 
	 * @param probeUsage
	 */
	private Map<String, List<String>> X_createUsage(Map<String, List<ProbeResourceReference>> probeUsage) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		// Without an environment or usage map nothing can be bound, and the iterator is empty.
		if (m_environment == null || probeUsage == null) {
			return map;
		}

		for (Map.Entry<String, List<ProbeResourceReference>> entry : probeUsage.entrySet()) {
			String logicalID = entry.getKey();
			List<String> probeIDs = new ArrayList<String>();
			List<ProbeResourceReference> probesToUse = new ArrayList<ProbeResourceReference>(entry.getValue());

			String physicalID = EnvironmentUtils.getPhysicalBinding(logicalID, m_environment);
			if (physicalID != null) {
				// The physical resource is searched before its host, so a probe found under both
				// goes to the resource.
				X_addToProbeIDs(probesToUse, physicalID, probeIDs);

				String hostID = m_project.getNetworkModel().getHostForPhysicalResource(physicalID);
				if (hostID != null) {
					X_addToProbeIDs(probesToUse, hostID, probeIDs);
				}

				// Entries with no new probes are left out, because next() relies on every list
				// being non-empty.
				if (!probeIDs.isEmpty()) {
					// The map is keyed by the logical ID, which next() passes on as the
					// infrastructure ID.
					map.put(entry.getKey(), probeIDs);
				}
			}
		}
		return map;
	}

	/**
	 * Looks for probe resources bound to the given resource ID and adds them to
	 * the list, if their ID has not already been encountered. 'probesToUse' is
	 * used to cut down the probe list to only those probe resources that were used.
	 * 
	 * @param probesToUse
	 * @param physicalResourceID
	 * @param probeIDs
	 */
	private void X_addToProbeIDs(List<ProbeResourceReference> probesToUse, String physicalResourceID, List<String> probeIDs) {
		for (ProbeResource pr : ProbeResourceUtils.getProbeResourcesForPhysicalResource(m_project, physicalResourceID)) {
			ProbeResourceReference prr = new ProbeResourceReference(pr);
			// add returns false for an ID already taken, so the first resource to claim a probe
			// keeps it.
			if (probesToUse.contains(prr) && m_visitedProbeIDs.add(pr.getID())) {
				probeIDs.add(pr.getID());
			}
		}
	}
}
