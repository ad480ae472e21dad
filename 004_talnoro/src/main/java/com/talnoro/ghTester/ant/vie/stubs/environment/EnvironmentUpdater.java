/*
 * Replaces the tags of one named environment: it looks the environment up, overwrites its tag map
 * with the map it was given, and PUTs the whole definition back as the given user. HTTP error
 * statuses from the lookup and from the update are each mapped to a specific ExitCode, with a
 * message printed to standard output. An IOException from either call becomes
 * SERVER_CONNECTION_ERROR; the other declared exceptions propagate to the caller.
 */
package com.talnoro.ghTester.ant.vie.stubs.environment;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.ParseException;
import org.xml.sax.SAXException;

public class EnvironmentUpdater {

	private static final PrintStream OUT = java.lang.System.out;
	private final String environmentName;
	/**
	 * Replaces the environment's tags as a whole rather than merging with them; a null or empty
	 * map makes the update send no tags element.
	 */
	private final Map<String, String> tags;
	private final String username;
	private final EnvironmentService service;

	public EnvironmentUpdater(String serverURL, String domain, String environment, Map<String, String> tags, String username, VieHttpClient.SecurityToken securityToken) throws URISyntaxException {
		this.environmentName  = environment;
		this.tags = tags;
		this.username = username;
		this.service = new EnvironmentService(serverURL, domain, new VieHttpClient(securityToken));
	}

	public ExitCode update() throws URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException {
		try {

			// The username may be null; it is printed only when given, but it is still passed on
			// to the update.
			if (username != null) {
				OUT.println("Using username: " + username);
			}
				// get the environment
				EnvironmentDefinition environment;
				try {
					environment = service.locateEnvironment(environmentName);
				} catch (VieHttpException e) {
					// Lookup mapping: 404 gives TARGET_NOT_FOUND, 412 gives
					// DOMAIN_OR_ENV_NOT_FOUND, and any other status gives
					// UNRECOGNISED_SERVER_ERROR.
					if (e.getStatus() == HttpStatus.SC_NOT_FOUND) {
						OUT.println("Unable to find the environment, check supplied parameters.");
						OUT.println(e.getMessage());
						return ExitCode.TARGET_NOT_FOUND;
					} else if (e.getStatus() == HttpStatus.SC_PRECONDITION_FAILED) {
						OUT.println("Unable to find the domain, check supplied parameters.");
						OUT.println(e.getMessage());
						return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
					} else {
						OUT.println(e.getMessage());
						return ExitCode.UNRECOGNISED_SERVER_ERROR;
					}
				}
				// A lookup that returns no reference is reported the same way as a 404.
				if (environment == null) {
					OUT.println("Unable to find the environment, check supplied parameters.");
					return ExitCode.TARGET_NOT_FOUND;
				}
				
				// Changes the fetched definition in place, so every other field is sent back as it
				// was read.
				environment.setTags(tags);
				EnvironmentDefinition createdEnvironment;
				try {
					createdEnvironment = service.updateEnvironment(environment, username);
				} catch (VieHttpException e) {
					// Update mapping: 400 gives ACTION_FAILED, 404 gives TARGET_NOT_FOUND, 423
					// gives ENVIRONMENT_LOCKED, 412 gives DOMAIN_OR_ENV_NOT_FOUND, and any other
					// status gives UNRECOGNISED_SERVER_ERROR.
					if (e.getStatus() == HttpStatus.SC_BAD_REQUEST) {
						OUT.println("Unable to update the environment as input data was rejected, check supplied parameters and ant task version.");
						OUT.println(e.getMessage());
						return ExitCode.ACTION_FAILED;
					} else if (e.getStatus() == HttpStatus.SC_NOT_FOUND) {
						OUT.println("Unable to find the environment, check supplied parameters.");
						OUT.println(e.getMessage());
						return ExitCode.TARGET_NOT_FOUND;
					} else if (e.getStatus() == HttpStatus.SC_LOCKED) {
						OUT.println("Environment is locked. Specify correct username or unlock environment.");
						OUT.println(e.getMessage());
						return ExitCode.ENVIRONMENT_LOCKED;
					} else if (e.getStatus() == HttpStatus.SC_PRECONDITION_FAILED) {
						OUT.println("Unable to find the domain, check supplied parameters.");
						OUT.println(e.getMessage());
						return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
					} else {
						OUT.println(e.getMessage());
						return ExitCode.UNRECOGNISED_SERVER_ERROR;
					}
				}

				// Null here means the factory produced no definition from the server's reply.
				if (createdEnvironment == null) {
					OUT.println("Unable to create the environment, check supplied parameters.");
					return ExitCode.ACTION_ERROR;
				}
				
		} catch (IOException e) {
			// Covers a connection failure in either the lookup or the update.
			OUT.println("Could not connect to the server.");
			OUT.println(e.getMessage());
			return ExitCode.SERVER_CONNECTION_ERROR;
		}
		// Reached only after the PUT returned a reply that parsed into a definition.
		return ExitCode.SUCCESS;
	}

}
