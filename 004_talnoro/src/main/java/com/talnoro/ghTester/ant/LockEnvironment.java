/*
 * Ant task that locks an environment on a server for a named user through EnvironmentLocker,
 * optionally for a duration, with a reason and with force. execute validates four required
 * attributes, builds the locker, calls lock with the waitFor value, and then treats a non-zero
 * exit code as a build failure, a failure property or just a log message. Duration, force and
 * waitFor are kept as strings until the locker is built.
 */
package com.talnoro.ghTester.ant;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.environment.EnvironmentLocker;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class LockEnvironment extends Task {
	private boolean haltOnFailure = false;
	private String	failureProperty = null;
	private String serverURL;
	private String domain;
	private String environment;
	private String username;
	private String duration;
	/**
	 * Held as text and only turned into a boolean when the locker is constructed.
	 */
	private String force;
	private String reason;
	/**
	 * Passed to lock rather than to the locker's constructor.
	 */
	private String waitFor;
	private String securityToken;
	
	@Override
	public void execute() throws BuildException {
		validateInputs();
		int exitCode = lockEnvironment();

		if (haltOnFailure && exitCode != 0) {
			throw new BuildException("LockEnvironment exited with code " + exitCode);
		}

		if (failureProperty != null && exitCode != 0) {
			getProject().setNewProperty(failureProperty, "true");
		}

		log("LockEnvironment exited with code " + exitCode, Project.MSG_INFO);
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
		// Unlike the create and delete tasks, a username is mandatory here.
		if (username == null) {
			throw new BuildException("Username must be specified");
		}
	}

	private int lockEnvironment() throws BuildException {
		try {
			// Only a value equal to true, ignoring case, turns force on; unset, yes or 1 all give
			// false.
			EnvironmentLocker locker = new EnvironmentLocker(serverURL, domain, environment, username, duration, reason, force != null ? Boolean.parseBoolean(force) : false, new VieHttpClient.SecurityToken(securityToken));
			return locker.lock(waitFor).code;
		} catch (NumberFormatException e) {
			throw new BuildException("If duration or waitFor are supplied they must be a number");
		} catch (Exception e) {
			// Every other failure from building the locker or locking stops the build, whatever
			// haltOnFailure says.
			throw new BuildException("An error occurred while running LockEnvironment", e);
		}
	}

	
	/**
	 * <p>If locking the environment fails,
	 * stop the build process.</p>
	 *
	 * <p>Default is <code>false</code>.</p>
	 *
	 * @param haltOnError stop the build when a failure is detected
	 */
	public void setHaltOnFailure(boolean haltOnError) {
		// Checked only after the lock call returns an exit code.
		this.haltOnFailure = haltOnError;
	}

	/**
	 * <p>The name of the failure property to set in the project when locking fails.</p>
	 * 
	 * @param value the name of the property to set.
	 */
	public void setFailureProperty(String value) {
		// Set only to true and only on a non-zero code, through setNewProperty, so an existing
		// property keeps its value.
		this.failureProperty = value;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setWaitFor(String waitFor) {
		this.waitFor = waitFor;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
}
