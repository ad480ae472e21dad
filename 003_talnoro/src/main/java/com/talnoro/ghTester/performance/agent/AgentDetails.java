package com.talnoro.ghTester.performance.agent;

/**
 * An agent as the server lists it: where its HTTP interface can be reached.
 */
public class AgentDetails {

	private String m_remoteAddress;
	private String m_httpPort;

	public void setRemoteAddress(String remoteAddress) {
		m_remoteAddress = remoteAddress;
	}

	public void setHttpPort(String httpPort) {
		m_httpPort = httpPort;
	}

	/**
	 * @return the agent's properties for a performance test: its host and port, and no engines yet
	 */
	public AgentProperties makeAgentProperties() {
		AgentProperties properties = new AgentProperties();
		properties.setHost(m_remoteAddress);
		properties.setPort(m_httpPort);
		return properties;
	}
}
