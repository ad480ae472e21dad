package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.ecore.EPackage;

/** The package of the agent model, registered under its namespace URI. */
public final class AgentPackage {

	public static final String eNS_URI = "http:///com/greenhat/vie/comms1/agent.ecore";

	public static final EPackage eINSTANCE = AgentFactory.eINSTANCE.getEPackage();

	private AgentPackage() {
	}
}
