/*
 * System variable "AGENT/NAME" whose value is whatever setAgentName last stored, and an empty
 * string before any call.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.system.SystemVariable;

public class AgentNameVariable extends SystemVariable {

	public static final String ID = "AGENT/NAME"; //$NON-NLS-1$
	private String m_agentName = ""; //$NON-NLS-1$

	public AgentNameVariable() {
		super(ID, GHMessages.AgentNameVariable_whenExecuting);
	}

	@Override
	public String getValue() {
		return m_agentName;
	}
	
	public void setAgentName(String agentName) {
		m_agentName = agentName;
	}

}
