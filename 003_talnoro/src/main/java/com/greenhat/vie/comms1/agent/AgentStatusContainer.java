package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The agents known to the server. */
public interface AgentStatusContainer extends EObject {
	EList<AgentStatus> getAgentStatuses();
}
