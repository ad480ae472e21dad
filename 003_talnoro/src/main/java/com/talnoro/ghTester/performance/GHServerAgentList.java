package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.project.core.Project;
import com.greenhat.vie.comms1.agent.AgentStatus;
import com.greenhat.vie.comms1.agent.AgentStatusContainer;
import com.greenhat.vie.comms1.agent.State;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.agents.AgentsClient;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.hc.core5.http.ParseException;
import org.eclipse.emf.ecore.EObject;

public class GHServerAgentList implements DynamicAgentProvider.AgentList {

	private final AgentsClient client;
	private final Set<String> usedAgents = new HashSet<>();
	private final String url;

	private GHServerAgentList(String rtcpURL) throws MalformedURLException {
		// Adds a trailing slash so the status path appends cleanly, giving base +
		// "rest/agent/status/".
		if (!rtcpURL.endsWith("/")){ //$NON-NLS-1$
			rtcpURL += "/"; //$NON-NLS-1$
		}
		client = RTCPClientManager.getInstance(rtcpURL).getAgentsClient();
		url = rtcpURL + "rest/agent/status/"; //$NON-NLS-1$
	}

	public static DynamicAgentProvider.AgentList create(Project project) throws MalformedURLException {
		String rtcpURL = project.getProjectDefinition().getGHServerURL();
		return new GHServerAgentList(rtcpURL);
	}

	@Override
	public List<String> getSlaveAgentUrls() throws Exception {
		String agent = getUnusedAgent();
		if (agent == null) {
			return Collections.emptyList();
		}
		return Collections.singletonList(agent);
	}

	private String getUnusedAgent() throws IOException, VieHttpException, URISyntaxException, ReadException, ParseException{
		// If the result is not an AgentStatusContainer, no agent is returned.
		EObject eo = client.getAgentsList(null);
		if (eo instanceof AgentStatusContainer){
			AgentStatusContainer asc = (AgentStatusContainer) eo;
			for (AgentStatus as : asc.getAgentStatuses()){
				if (as.getAgentState() == State.OK){
					String agent = "http://" + as.getHost() + ":" + as.getHttpPort(); //$NON-NLS-1$ //$NON-NLS-2$
					// Set.add returns false for an agent already handed out, so the loop moves on
					// to the next OK agent.
					if (usedAgents.add(agent)) {
						return agent;
					}
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return url;
	}
}
