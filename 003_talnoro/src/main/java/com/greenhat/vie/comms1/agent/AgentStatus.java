package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** An agent known to the server. */
public interface AgentStatus extends EObject {
	String getHost();

	int getHttpPort();

	State getAgentState();

	EList<String> getAgentTags();
}
