package com.ibm.rational.rit.rtcpclient.agents;

import org.eclipse.emf.ecore.EObject;

/**
 * Asks the server at a fixed rate for the instructions to an engine instance, and hands each one
 * to its {@link Callback}. Made by {@link AgentsClient#newAgentCommandPoller}.
 */
public interface AgentCommandPoller {

	/** Receives the instructions, on the poller's thread. */
	interface Callback {
		void onReceived(EObject instruction);
	}

	void start();

	void stop();
}
