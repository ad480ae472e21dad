/*
 * Posts an agent's error, turned into XML by EMFUtils, to the server's agent log path. The post
 * goes through the given HTTP client and sends the token fixed at construction.
 */
package com.ibm.rational.rit.rtcpclient.agents;

import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;
import org.eclipse.emf.ecore.EObject;

/** Reports an agent's errors (such as a task instance that failed) to the server's agent log. */
public class AgentLogger {

	static final String LOG = "rest/agent/log/";

	private final RTCPHttpClient http;
	private final String token;

	AgentLogger(RTCPHttpClient http, String token) {
		this.http = http;
		this.token = token;
	}

	/**
	 * This blocks until the post completes. I/O, HTTP and parse failures reach the caller, since
	 * nothing here catches or retries them.
	 */
	public void log(EObject error) throws IOException, VieHttpException, ParseException {
		http.post(LOG, EMFUtils.getXML(error), ContentType.APPLICATION_XML, null, token, RTCPHttpClient.DEFAULT_STRATEGY);
	}
}
