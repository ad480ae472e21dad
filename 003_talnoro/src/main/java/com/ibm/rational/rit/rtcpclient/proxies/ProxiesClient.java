package com.ibm.rational.rit.rtcpclient.proxies;

import com.greenhat.vie.comms.proxy.Proxy;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The proxies registered with the server ({@code GET rest/proxies/registrations}, protobuf). */
public class ProxiesClient {

	private final RTCPHttpClient http;

	public ProxiesClient(RTCPHttpClient http) {
		this.http = http;
	}

	/**
	 * @param type the proxy type (such as "JDBC"), or null for all
	 * @param domain the domain, or null for all
	 * @param environment the environment, or null for all
	 */
	public Proxy.RegistrationList getRegistrationList(String type, String domain, String environment, String token)
			throws IOException, VieHttpException {
		final StringBuilder url = new StringBuilder("rest/proxies/registrations");
		char sep = '?';
		for (String[] p : new String[][] { { "type", type }, { "domain", domain }, { "environment", environment } }) {
			if (p[1] != null) {
				url.append(sep).append(p[0]).append('=').append(URLEncoder.encode(p[1], StandardCharsets.UTF_8));
				sep = '&';
			}
		}
		final byte[] answer = http.getBytes(url.toString(), Collections.singletonMap("Accept", "application/x-protobuf"), token);
		return Proxy.RegistrationList.parseFrom(answer == null ? new byte[0] : answer);
	}
}
