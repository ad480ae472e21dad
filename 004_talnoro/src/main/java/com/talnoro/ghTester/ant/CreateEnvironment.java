/*
 * Ant task that asks a server, through EnvironmentCreator, to create a new environment in a domain
 * from an existing base environment. execute first checks the required attributes, then runs the
 * creation, and turns a non-zero exit code into a build failure or a failure property. The new
 * environment's name can be copied into a project property for later targets.
 */
package com.talnoro.ghTester.ant;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.ant.vie.stubs.environment.EnvironmentCreator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class CreateEnvironment extends Task {
	private String serverURL;
	private String domain;
	private String baseEnvironment;
	private String description;
	private String securityToken;
	private String nameProperty;
	private boolean haltOnFailure = false;
	private String failureProperty = null;

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setBaseEnvironment(String baseEnvironment) {
		this.baseEnvironment = baseEnvironment;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNameProperty(String nameProperty) {
		this.nameProperty = nameProperty;
	}
	
	public void setHaltOnFailure(boolean haltOnFailure) {
		this.haltOnFailure = haltOnFailure;
	}

	public void setFailureProperty(String failureProperty) {
		this.failureProperty = failureProperty;
	}

	@Override
	public void execute() throws BuildException {
		validateInputs();
		int exitCode = createEnvironment();

		if (haltOnFailure && exitCode != 0) {
			// Halting takes precedence: when this throws, the failure property is not set and the
			// exit message is not logged.
			throw new BuildException("CreateEnvironment exited with code " + exitCode);
		}

		if (failureProperty != null && exitCode != 0) {
			// setNewProperty leaves an already defined property unchanged, and a zero exit code
			// sets nothing, so the property is either absent or true.
			getProject().setNewProperty(failureProperty, "true");
		}

		log("CreateEnvironment exited with code " + exitCode, Project.MSG_INFO);
	}

	private void validateInputs() throws BuildException {
		if (domain == null) {
			throw new BuildException("Domain must be specified");
		}
		if (baseEnvironment == null) {
			throw new BuildException("Base environment must be specified");
		}
		if (serverURL == null) {
			throw new BuildException("Server URL must be specified");
		}
	}

	private int createEnvironment() {
		try {
			// Description and security token are not validated, so either may be null here.
			EnvironmentCreator environmentCreator = new EnvironmentCreator(serverURL, domain, baseEnvironment, description, new VieHttpClient.SecurityToken(securityToken));
			ExitCode exitCode = environmentCreator.create();
			if (nameProperty != null) {
				// This is written even when the exit code is non-zero, and through setProperty,
				// which can replace a value already present.
				getProject().setProperty(nameProperty, environmentCreator.getNewEnvironmentName());
			}
			return exitCode.code;
		} catch( Exception e ) {
			// Any failure during creation becomes a BuildException, so the build stops whatever
			// haltOnFailure says.
			throw new BuildException("An error occurred while running CreateEnvironment", e);
		}
	}
}
