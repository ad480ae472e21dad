package com.ibm.rational.rit.rtcpclient.discovery;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;

import org.apache.hc.core5.http.ParseException;

/** The server's discovery service ({@code GET discovery/discover}), which tells that it runs. */
public class DiscoveryServiceClient {

	private static final Logger LOG = LoggerFactory.getLogger(DiscoveryServiceClient.class);
	static final String DISCOVER = "discovery/discover";

	private final RTCPHttpClient http;

	public DiscoveryServiceClient(RTCPHttpClient http) {
		this.http = http;
	}

	/** @return the server's discovery document */
	public String invokeDiscoveryService() throws IOException, VieHttpException, ParseException {
		return http.get(DISCOVER, null, null);
	}

	/**
	 * @param suppressLogging true where a failure should not be logged (frequent polls)
	 * @return whether the discovery service answers
	 */
	public boolean isDiscoveryServiceAvailable(boolean suppressLogging) {
		try {
			invokeDiscoveryService();
			return true;
		} catch (IOException | VieHttpException | ParseException e) {
			if (!suppressLogging) {
				LOG.log(Level.INFO, "The server at %s is not available: %s", http.getBaseURI(), e.getMessage());
			}
			return false;
		}
	}
}
