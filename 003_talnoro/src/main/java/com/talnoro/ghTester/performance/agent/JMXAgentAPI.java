/*
 * Reads the agent MBean's ID, HTTP port and engine names over JMX RMI; connect() from JMXAPI must
 * succeed first, after which each getter casts the fetched attribute to its expected type.
 */
package com.talnoro.ghTester.performance.agent;

import java.util.UUID;

public class JMXAgentAPI extends JMXAPI {
	
	/**
	 * {HOST} and {PORT} are the JMXAPI placeholders that connect() replaces with the host and
	 * port.
	 */
	private static final String JMX_AGENT_URL_TEMPLATE = "service:jmx:rmi:///jndi/rmi://{HOST}:{PORT}/ghagent";
	private static final String OBJECT_NAME = "GHAgent:name=agent";
	
	private static final String ENGINES_ATTR = "Engines";
	private static final String HTTP_PORT_ATTR = "HttpPort";
	private static final String AGENT_ID = "AgentId";

	public JMXAgentAPI(String host, int port) {
		super(JMX_AGENT_URL_TEMPLATE,OBJECT_NAME,host,port);
	}

	public UUID getAgentId() throws JMXException {
		return getAttributeValue(UUID.class, AGENT_ID);
	}
	
	public int getHttpPort() throws JMXException {
		return getAttributeValue(Integer.class, HTTP_PORT_ATTR);
	}
	
	public String[] getEngineNames() throws JMXException {
		return getAttributeValue(String[].class, ENGINES_ATTR);
	}
}
