/*
 * Stops a stub on the server named by serverURL from an Ant build. execute checks domain,
 * environment, stub name and server URL, and stopStub hands every value to a StubStopper. The
 * returned code decides halting, the failure property and the final log line. The stub name comes
 * from the name attribute or, as a fallback, the deprecated stub attribute.
 */
package com.talnoro.ghTester.ant;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.StubStopper;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task to stop a stub on GreenHat Virtualisation Edition Server
 * 
 */
public class StopStub extends Task {

	private boolean haltOnFailure = false;
	private String failureProperty = null;
	private String serverURL;
	private String domain;
	private String environment;
	private String component;
	private String operation;
	private String securityToken;
	@Deprecated
	private String stub;	
	private String name;
	private String version;
    private String async;
    private String username;

	@Override
	public void execute() throws BuildException {
		validateInputs();
		int exitCode = stopStub();
		// Halting comes before the failure property, so a halted build leaves the property unset;
		// a zero code also leaves it unset.
		if (haltOnFailure && exitCode != 0) {
			throw new BuildException("StopStub exited with code " + exitCode);
		}

		if (failureProperty != null && exitCode != 0) {
			getProject().setNewProperty(failureProperty, "true");
		}

		log("StopStub exited with code " + exitCode, Project.MSG_INFO);
	}

	private void validateInputs() throws BuildException {
		if (domain == null) {
			throw new BuildException("Domain must be specified");
		}
		if (environment == null) {
			throw new BuildException("Environment must be specified");
		}
		// getName falls back to the deprecated stub attribute, so either one satisfies this check.
		if (getName() == null) {
			throw new BuildException("Stub name must be specified");
		}
		if (serverURL == null) {
			throw new BuildException("Server URL must be specified");
		}
	}

	private int stopStub() throws BuildException {
		try {
			// Component, operation, version and username are optional and may be passed as null.
			// async is true only for "true" in any letter case. Exceptions, runtime ones included,
			// are wrapped with the cause kept.
			StubStopper starter = new StubStopper(serverURL, domain,
					environment, component, operation, getName(), version,
					
					async!= null ? Boolean.parseBoolean(async) : false,
					username,
					new VieHttpClient.SecurityToken(securityToken));
			return starter.stopStub().code;
		} catch (Exception e) {
			throw new BuildException("An error occurred while running StopStub", e);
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

	public void setComponent(
			final String component) {
		this.component = component;
	}
	
	public void setOperation(
			final String operation) {
		this.operation = operation;
	}
	
	public void setSecurityToken(
			final String securityToken) 
	{
		this.securityToken = securityToken;
	}
	
	@Deprecated 
	public void setStub(String stub) {
		this.stub = stub;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		// The name attribute takes priority when both are set.
		return name == null ? stub : name;
	}
	
	public void setVersion(final String version){
		this.version = version;
	}	
	
	public void setAsync(final String async) {
	    this.async = async;
	}

	public void setUsername(final String username) {
	    this.username = username;
	}
	
}
