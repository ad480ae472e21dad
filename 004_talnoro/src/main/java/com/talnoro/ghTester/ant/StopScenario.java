/*
 * Stops a scenario on the server named by serverURL from an Ant build. After Ant sets the
 * attributes, execute checks that domain, environment and server URL are present and builds a
 * ScenarioStopper from every value. Its result code then drives the build: a nonzero code halts
 * when haltOnFailure is set, otherwise marks a named failure property "true", and the code is
 * logged.
 */
package com.talnoro.ghTester.ant;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioStopper;
import com.talnoro.ghTester.ant.vie.scenarios.SysOutLogOutputWrapper;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task to stop a scenario on GreenHat Virtualisation Edition Server
 *
 */
public class StopScenario extends Task {

	private boolean haltOnFailure = false;
	private String failureProperty = null;
	private String serverURL;
	private String domain;
	private String environment;
	private String name;
	private String id;
	private String owner;
    private String username;
    private String async;
	private String securityToken;

	@Override
	public void execute() throws BuildException {
		validateInputs();
		int exitCode = startScenario();

		// Checked before the failure property, so a halted build leaves that property unset.
		if (haltOnFailure && exitCode != 0) {
			throw new BuildException("StopScenario exited with code " + exitCode);
		}

		// A zero code leaves the property unset instead of writing "false". setNewProperty does
		// not overwrite an already defined property.
		if (failureProperty != null && exitCode != 0) {
			getProject().setNewProperty(failureProperty, "true");
		}

		log("StopScenario exited with code " + exitCode, Project.MSG_INFO);
	}

	private void validateInputs() throws BuildException {
		// Only these three inputs are required; name, id, owner and username may reach the stopper
		// as null.
		if (domain == null) {
			throw new BuildException("Domain must be specified");
		}
		if (environment == null) {
			throw new BuildException("Environment must be specified");
		}
		if (serverURL == null) {
			throw new BuildException("Server URL must be specified");
		}
	}

	/**
	 * Builds a ScenarioStopper and returns the code from stopScenario. async counts only "true" in
	 * any letter case, so null or "yes" mean false. Any exception, runtime ones included, becomes
	 * a BuildException with the cause attached.
	 */
	private int startScenario() throws BuildException {
		try {
			ScenarioStopper starter = new ScenarioStopper(serverURL, domain,
					environment, name, id, owner, username,
					async != null ? Boolean.parseBoolean(async) : false,
					new SysOutLogOutputWrapper(),
					new VieHttpClient.SecurityToken(securityToken));
			return starter.stopScenario().code;
		} catch (Exception e) {
			throw new BuildException("An error occurred while running StopScenario", e);
		}
	}

	/**
	 * set flag to stop build on failure
	 *
	 * @param haltOnError true or false
	 */
	public void setHaltOnFailure(
			final boolean haltOnError) {
		this.haltOnFailure = haltOnError;
	}

	/**
	 * set property to set if tests fail
	 *
	 * @param value the property to set
	 */
	public void setFailureProperty(
			final String value) {
		this.failureProperty = value;
	}

	public void setServerURL(
			final String serverURL) {
		this.serverURL = serverURL;
	}

	public void setDomain(
			final String domain) {
		this.domain = domain;
	}

	public void setEnvironment(
			final String environment) {
		this.environment = environment;
	}

	public void setAsync(
			final String async) {
		this.async = async;
	}

	public void setName(
			final String name) {
		this.name = name;
	}

	public void setId(
			final String id) {
		this.id = id;
	}

	public void setOwner(
			final String owner) {
		this.owner = owner;
	}

	public void setUsername(
			final String username) {
		this.username = username;
	}

	public void setSecurityToken(
			final String securityToken) {
		this.securityToken = securityToken;
	}
}
