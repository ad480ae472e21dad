/*
 * Ant task that deletes an environment in a domain on a server through EnvironmentDeleter. execute
 * validates domain, environment and server URL, performs the delete, and maps a non-zero exit code
 * onto a thrown BuildException, a failure property set to true, or only a log line. Force rules,
 * the username and an async flag are passed on to the deleter unchanged.
 */
package com.talnoro.ghTester.ant;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.environment.DeleteEnvironmentParameters;
import com.talnoro.ghTester.ant.vie.stubs.environment.EnvironmentDeleter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class DeleteEnvironment extends Task {
	private String serverURL;
	private String domain;
	private String environment;
	private String username;
	private String securityToken;
	/**
	 * Boxed, so it stays null when the force attribute is never given and is passed to
	 * DeleteEnvironmentParameters as null.
	 */
	private Boolean force;
	private String forceIfValues;
	private String forceUnlessValues;
	private boolean haltOnFailure = false;
	private String failureProperty = null;
	/**
	 * A primitive, so it defaults to false when the attribute is absent.
	 */
	private boolean async;
	
	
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

	public void setHaltOnFailure(boolean haltOnFailure) {
		this.haltOnFailure = haltOnFailure;
	}

	public void setFailureProperty(String failureProperty) {
		this.failureProperty = failureProperty;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
	
	public void setForce(boolean force) {
		this.force = force;
	}
	
	public void setForceIf(String forceIfValues) {
		this.forceIfValues = forceIfValues;
	}
	
	public void setForceUnless(String forceUnlessValues) {
		this.forceUnlessValues = forceUnlessValues;
	}
	
	public void setAsync(boolean async) {
		this.async = async;
	}
	
	@Override
	public void execute() throws BuildException {
		validateInputs();
		int exitCode = deleteEnvironment();

		if (haltOnFailure && exitCode != 0) {
			// When this throws, the failure property and the log line are both skipped.
			throw new BuildException("DeleteEnvironment exited with code " + exitCode);
		}

		if (failureProperty != null && exitCode != 0) {
			// Only a non-zero code sets it, and setNewProperty keeps any value the property
			// already had.
			getProject().setNewProperty(failureProperty, "true");
		}

		log("DeleteEnvironment exited with code " + exitCode, Project.MSG_INFO);
	}

	private void validateInputs() throws BuildException {
		if (domain == null) {
			throw new BuildException("Domain must be specified");
		}
		if (environment == null) {
			throw new BuildException("Base environment must be specified");
		}
		if (serverURL == null) {
			throw new BuildException("Server URL must be specified");
		}
	}

	private int deleteEnvironment() {
		try {
			// forceIf and forceUnless go through as the raw attribute strings, and username and
			// security token may be null because they are not validated.
			EnvironmentDeleter environmentDeleter= new EnvironmentDeleter(serverURL, domain, environment, username, new VieHttpClient.SecurityToken(securityToken), new DeleteEnvironmentParameters(force, forceIfValues, forceUnlessValues), Boolean.valueOf(async));
			return environmentDeleter.delete().code;
		} catch (Exception e) {
			// Errors from the deleter or the server call stop the build even when haltOnFailure is
			// false.
			throw new BuildException("An error occurred while running DeleteEnvironment", e);
		}
	}
}
