/*
 * Unlocks an environment on the server named by serverURL from an Ant build. execute checks the
 * four required inputs and asks an EnvironmentUnLocker to unlock. It then uses the returned code
 * to halt, set the failure property and write a log line, in that order.
 */
package com.talnoro.ghTester.ant;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.environment.EnvironmentUnLocker;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task to unlock an environment on GreenHat Virtualisation Edition Server
 *
 */
public class UnLockEnvironment extends Task {

	private boolean haltOnFailure = false;
	private String failureProperty = null;
	private String serverURL;
	private String domain;
	private String environment;
	private String username;
	private String securityToken;


	@Override
	public void execute() throws BuildException {

		validateInputs();
		int exitCode = unlockEnvironment();

		// A halted build never sets the failure property, and a zero code leaves it unset rather
		// than "false".
		if (haltOnFailure && exitCode != 0) {
			throw new BuildException("UnlockEnvironment exited with code " + exitCode);
		}
		if (failureProperty != null && exitCode != 0) {
			getProject().setNewProperty(failureProperty, "true");
		}

		log("UnlockEnvironment exited with code " + exitCode, Project.MSG_INFO);
	}

	private void validateInputs() throws BuildException {
		if (domain == null) {
			throw new BuildException("Domain must be specified");
		}
		if (environment == null) {
			throw new BuildException("Environment must be specified");
		}
		if (serverURL == null) {
			throw new BuildException("Server URL must be specified");
		}
		// Unlike the other server tasks here, this one requires username, so a missing username
		// fails before the unlocker is created.
		if (username == null) {
			throw new BuildException("Username must be specified");
		}
	}

	private int unlockEnvironment() throws BuildException {
		try {

			// The security token field is wrapped even when it was never set, so null reaches
			// SecurityToken's constructor. Exceptions from construction or unlock, runtime ones
			// included, become a BuildException with the cause kept.
			EnvironmentUnLocker locker = new EnvironmentUnLocker(
						serverURL, domain, environment, username, new VieHttpClient.SecurityToken(securityToken));

			return locker.unlock().code;
		} catch (Exception e) {
			throw new BuildException("An error occurred while running UnlockEnvironment", e);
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

	public void setUsername(final String username)
	{
		this.username = username;
	}

	public void setSecurityToken(
			final String securityToken)
		{
		this.securityToken = securityToken;
	}
}
