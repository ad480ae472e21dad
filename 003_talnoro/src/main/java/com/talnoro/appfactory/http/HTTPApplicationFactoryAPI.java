package com.talnoro.appfactory.http;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.messages.KillApplicationRequest;
import com.talnoro.appfactory.messages.KillApplicationResponse;
import com.talnoro.appfactory.messages.StartApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationResponse;

import java.util.Map;

/**
 * The HTTP API of an application factory (an agent): it starts and kills applications such as
 * test engines and probes, which then post their events to the address each request names.
 * Requests and answers are forms.
 */
public class HTTPApplicationFactoryAPI {

	/**
	 * The agent's settings.
	 */
	public static class AgentConfig {
		private final int m_jmxPort;

		AgentConfig(int jmxPort) {
			m_jmxPort = jmxPort;
		}

		/**
		 * @return the port of the agent's JMX API, or -99 if it has none
		 */
		public int getJmxPort() {
			return m_jmxPort;
		}
	}

	private final String m_url;

	/**
	 * @param url the agent's address, such as http://host:4476
	 */
	public HTTPApplicationFactoryAPI(String url) {
		m_url = url;
	}

	public StartApplicationResponse startApplication(StartApplicationRequest request) throws APIException {
		Map<String, String> answer = Utils.post(Utils.join(m_url, "startApplication"),
				Utils.body("application", request.getApplication(), "arguments",
						Utils.serialiseStringArray(request.getArguments()), "eventURL", request.getEventURL()));
		return new StartApplicationResponse(Utils.intParam(answer, "status", -1), answer.get("errorText"),
				Utils.intParam(answer, "processId", -1));
	}

	public KillApplicationResponse killApplication(KillApplicationRequest request) throws APIException {
		Map<String, String> answer = Utils.post(Utils.join(m_url, "killApplication"),
				Utils.body("processId", String.valueOf(request.getProcessId())));
		return new KillApplicationResponse(Utils.intParam(answer, "status", -1), answer.get("errorText"));
	}

	public AgentConfig getAgentConfig() throws APIException {
		Map<String, String> answer = Utils.post(Utils.join(m_url, "agentConfig"), Utils.body());
		return new AgentConfig(Utils.intParam(answer, "jmxPort", -99));
	}

	/**
	 * @return the names of the test engines the agent runs, sent as a serialised array
	 */
	public String[] getTestEngineNames() throws APIException {
		Map<String, String> answer = Utils.post(Utils.join(m_url, "testEngineNames"), Utils.body());
		String names = answer.get("names");
		if (names == null || names.isEmpty()) {
			return new String[0];
		}
		String[] parts = names.split(",", -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = com.talnoro.webserver.URLUtils.unescapeURL(parts[i]);
		}
		return parts;
	}
}
