package com.talnoro.ghTester.commandline.command;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.hc.core5.http.ParseException;

/**
 * The server's REST API for managed stubs: its domains and their environments, the stubs of an
 * environment, and starting, stopping and saving a stub by its id.
 */
public interface RtcpClient {

	Set<Domain> getDomains() throws IOException, VieHttpException, ParseException;

	List<Stub> getStubs(String domain, String environment) throws IOException, VieHttpException, ParseException;

	void startStub(String stubId) throws IOException, VieHttpException, ParseException;

	void stopStub(String stubId) throws IOException, VieHttpException, ParseException;

	void updateManagedStub(String stubId, String body) throws IOException, VieHttpException, ParseException;

	/** A domain as the server lists it: its name and environments. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	class Domain {
		@JsonProperty
		private String name;
		@JsonProperty
		private List<Environment> environments = new ArrayList<Environment>();

		public String getName() {
			return name;
		}

		public List<Environment> getEnvironments() {
			return environments;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	class Environment {
		@JsonProperty
		private String name;

		public String getName() {
			return name;
		}
	}

	/** A managed stub as the server lists it. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	class Stub {
		@JsonProperty
		private String id;
		@JsonProperty
		private String name;
		@JsonProperty
		private String state;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getState() {
			return state;
		}
	}
}
