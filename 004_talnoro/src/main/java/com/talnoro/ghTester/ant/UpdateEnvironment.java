/*
 * Ant task that reads a properties file of tags, passes those tags with the server URL, domain,
 * environment, username and security token to EnvironmentUpdater, and turns its exit code into
 * build behaviour. Ant calls the setters from the task's attributes before execute runs. execute
 * first checks the four required attributes, then runs the update, then throws, sets a property or
 * logs, depending on the exit code. Any exception raised during the update becomes a
 * BuildException, whether or not haltOnFailure is set.
 */
package com.talnoro.ghTester.ant;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.ant.vie.stubs.environment.EnvironmentUpdater;

import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;

/**
 * A thin wrapper around the EnvironmentUpdater.
 *
 */
public class UpdateEnvironment extends Task {

    private String serverURL;
    private String domain;
    private String environment;
    private String securityToken;
    private String tagsPropertyFileName;
    private String username;

    /**
     * With the default false, a non-zero exit code is only logged, or recorded through
     * failureProperty, and the build goes on.
     */
    private boolean haltOnFailure = false;
    /**
     * Null means no property is set on failure.
     */
    private String failureProperty = null;

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setTagsPropertyFile(String tagsPropertyFileName) {
        this.tagsPropertyFileName = tagsPropertyFileName;
    }

    public void setUsername(String username) { this.username = username; }

    public void setHaltOnFailure(boolean haltOnFailure) {
        this.haltOnFailure = haltOnFailure;
    }

    public void setFailureProperty(String failureProperty) {
        this.failureProperty = failureProperty;
    }

    @Override
    public void execute() throws BuildException {
        validateInputs();
        int exitCode = updateEnvironment();
        // The halt check comes first, so when haltOnFailure is true and the code is non-zero, the
        // failure property is never set. setNewProperty also leaves an already defined property
        // unchanged.
        if (haltOnFailure && (exitCode != 0)) {
            throw new BuildException("UpdateEnvironment exited with code " + exitCode);
        }
        if (failureProperty != null && exitCode != 0) {
            getProject().setNewProperty(failureProperty, "true");
        }
        log("UpdateEnvironment exited with code " + exitCode, Project.MSG_INFO);
    }

    /**
     * Only these four attributes are required; username and securityToken may stay null and are
     * passed on as they are.
     */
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
        if (tagsPropertyFileName == null) {
            throw new BuildException("Tags property file name must be specified");
        }
    }

    private int updateEnvironment() {
        try{
            // The name is resolved through the project, so a relative name is looked up against
            // the project rather than the working directory.
            Resource tagsPropertyFile = getProject().getResource(tagsPropertyFileName);
            Properties tagsProperties = new Properties();
            tagsProperties.load(tagsPropertyFile.getInputStream());
            // The cast only changes the static type of the Properties table. Entries loaded by
            // Properties.load are all strings.
            Map<String, String> tagsHashtable = Map.class.cast(tagsProperties);

            EnvironmentUpdater environmentUpdater = new EnvironmentUpdater(serverURL, domain, environment, tagsHashtable, username,
                new VieHttpClient.SecurityToken(securityToken));

            ExitCode exitCode = environmentUpdater.update();

            return exitCode.code;
        } catch (Exception e) {
            throw new BuildException("An error occurred while running UpdateEnvironment", e);
        }
    }
}
