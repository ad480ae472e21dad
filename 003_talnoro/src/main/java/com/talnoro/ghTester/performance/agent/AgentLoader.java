/*
 * Fetches the agents registered on a server and turns each one into an AgentProperties. getEMFData
 * asks an RTCP agents client for the agent list, passing the token value, and checks that the
 * result is an AgentStatusContainer. getAgentStatuses returns that raw list. getAgentProperties
 * copies each status's host and HTTP port into an AgentDetails, then converts each one in
 * factorAgents. A wrong result type or a ReadException is rethrown as a RuntimeException.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.ghTester.nls.GHMessages;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.greenhat.vie.comms1.agent.AgentStatus;
import com.greenhat.vie.comms1.agent.AgentStatusContainer;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.agents.AgentsClient;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.hc.core5.http.ParseException;
import org.eclipse.emf.ecore.EObject;

/**
 * Loads the agents known to the server.
 */
public class AgentLoader
{
    private final String serverUrl;
    private final ObjectCommunicatorImpl.SecurityToken securityToken;

    /**
     * Leaves the security token null; getEMFData still passes it through
     * SecurityToken.getTokenValue.
     */
    public AgentLoader(String serverUrl) {
        this(serverUrl, null);
    }

    public AgentLoader(String serverUrl, ObjectCommunicatorImpl.SecurityToken securityToken) {
        this.serverUrl = serverUrl;
        this.securityToken = securityToken;
    }

    /**
     * Fetches the agent statuses from the server and converts them to agent properties.
     * @return the agents we found
     */
    public List<AgentProperties> getAgentProperties() throws IOException, VieHttpException, URISyntaxException, ParseException {
        // Details are collected first and converted afterwards, giving one AgentProperties per
        // status in the order the server listed them.
        final List<AgentDetails> agents = new LinkedList<AgentDetails>();
        List<AgentStatus> agentStatuses = getEMFData();
        for (final Object e : agentStatuses) {
            AgentDetails details = new AgentDetails();
            AgentStatus as = (AgentStatus)e;
            // The numeric port is stored as text, so a port of 4476 becomes "4476".
            details.setHttpPort(String.valueOf(as.getHttpPort()));
            details.setRemoteAddress(as.getHost());
            agents.add(details);
        }

        return factorAgents(agents);
    }

    protected List<AgentStatus> getEMFData() throws IOException, VieHttpException, URISyntaxException, ParseException {
        // A client is fetched from RTCPClientManager for serverUrl on every call.
        AgentsClient client = RTCPClientManager.getInstance(serverUrl).getAgentsClient();
        try {
            EObject object = client.getAgentsList(ObjectCommunicatorImpl.SecurityToken.getTokenValue(securityToken));
            // Any other type, including null, ends with a RuntimeException naming the class, or
            // "null".
            if (!(object instanceof AgentStatusContainer)) {
                throw new RuntimeException("Incorrect object type returned from the server: " + (object == null ? "null" : object.getClass().getName()));
            }
            return ((AgentStatusContainer)object).getAgentStatuses();
        } catch (ReadException e) {
            // Read failures are wrapped in an unchecked exception carrying a localized message, so
            // they are not part of the declared checked exceptions.
            throw new RuntimeException(GHMessages.AgentLoader_invalidXML, e);
        }
    }

    /**
     * Returns the same list as getEMFData, without converting it to properties.
     */
    public List<AgentStatus> getAgentStatuses() throws IOException, VieHttpException, URISyntaxException, ParseException {
        return getEMFData();
    }

    private List<AgentProperties> factorAgents(final List<AgentDetails> agents){
        final List<AgentProperties> agentProperties = new ArrayList<AgentProperties>(agents.size());
        for (final AgentDetails agent : agents){
            agentProperties.add(agent.makeAgentProperties());
        }
        return agentProperties;
    }

}
