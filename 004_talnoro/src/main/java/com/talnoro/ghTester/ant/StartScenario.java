/*
 * Starts a scenario on the server named by serverURL from an Ant build. After Ant sets the string
 * attributes, execute checks that domain, environment and server URL are present and passes every
 * value to a ScenarioStarter. The starter's result code then drives the build: a nonzero code can
 * halt it, a nonzero code sets a named failure property to "true", and the code is logged unless
 * the build halted. Any exception from the starter becomes a BuildException.
 */
package com.talnoro.ghTester.ant;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioStarter;
import com.talnoro.ghTester.ant.vie.scenarios.SysOutLogOutputWrapper;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task to start a scenario on GreenHat Virtualisation Edition Server
 *
 */
public class StartScenario extends Task {

    private boolean haltOnFailure = false;
    private String failureProperty = null;
    private String serverURL;
    private String domain;
    private String environment;
    private String name;
    private String id;
    private String owner;
    /**
     * Kept as text and parsed only when the scenario starts; null counts as false.
     */
    private String async;
    private String force;
    private String stopStubs;
    private String username;
    private String securityToken;

    @Override
    public void execute() throws BuildException {
        validateInputs();
        int exitCode = startScenario();
        // The halt check runs first, so a halted build never sets the failure property.
        if (haltOnFailure && exitCode != 0) {
            throw new BuildException("StartScenario exited with code " + exitCode);
        }
        // A zero code leaves the property unset rather than setting it to "false", so callers
        // should test whether it is defined. setNewProperty also leaves an already defined
        // property untouched.
        if (failureProperty != null && exitCode != 0) {
            getProject().setNewProperty(failureProperty, "true");
        }
        log("StartScenario exited with code " + exitCode, Project.MSG_INFO);
    }

    private void validateInputs() throws BuildException {
        // Only these three inputs are required; name, id, owner, stopStubs and username may reach
        // the starter as null.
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

    private int startScenario() throws BuildException {
        try {
            // Boolean.parseBoolean accepts only "true" in any letter case, so async="yes" or
            // force="1" become false. Exceptions from construction or from the start call, runtime
            // ones included, are wrapped with the cause kept.
            ScenarioStarter starter = new ScenarioStarter(serverURL, domain,
                    environment, name, id, owner,
                    async != null ? Boolean.parseBoolean(async) : false,
                    force != null ? Boolean.parseBoolean(force) : false,
                    stopStubs,
                    username,
                    new SysOutLogOutputWrapper(),
                    new VieHttpClient.SecurityToken(securityToken)
                    );
            return starter.startScenario().code;
        } catch (Exception e) {
            throw new BuildException("An error occurred while running StartScenario", e);
        }
    }
    
    /**
     * set flag to stop build on failure
     * @param haltOnError true or false
     */
    public void setHaltOnFailure(@SuppressWarnings("hiding") boolean haltOnError){
        this.haltOnFailure = haltOnError;
    }

    /**
     * set property to set if tests fail
     * @param value the property to set
     */
    public void setFailureProperty(@SuppressWarnings("hiding") String value){
        this.failureProperty = value;
    }

    public void setServerURL(@SuppressWarnings("hiding") String serverURL) {
        this.serverURL = serverURL;
    }
    
    public void setDomain(@SuppressWarnings("hiding") String domain) {
        this.domain = domain;
    }
    
    public void setEnvironment(@SuppressWarnings("hiding") String environment) {
        this.environment = environment;
    }
    
    public void setAsync(@SuppressWarnings("hiding") String async) {
        this.async = async;
    }
    
    public void setName(@SuppressWarnings("hiding") String scenarioName) {
        this.name = scenarioName;
    }

    public void setId(@SuppressWarnings("hiding") String scenarioId) {
        this.id = scenarioId;
    }
    
    public void setOwner(@SuppressWarnings("hiding") String owner) {
        this.owner = owner;
    }
    
    public void setForce(@SuppressWarnings("hiding") String force) {
        this.force = force;
    }

    public void setStopStubs(@SuppressWarnings("hiding") String stopStubs) {
        this.stopStubs = stopStubs;
    }
    
    public void setUsername(@SuppressWarnings("hiding") String username) {
    	this.username = username;
    }
    
    public void setSecurityToken(@SuppressWarnings("hiding") String securityToken) {
    	this.securityToken = securityToken;
    }
}
