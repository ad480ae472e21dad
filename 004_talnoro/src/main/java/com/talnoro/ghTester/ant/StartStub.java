/*
 * Starts a stub on the server named by serverURL from an Ant build. execute checks domain,
 * environment, stub name and server URL. startStub then turns the optional settings into holder
 * objects, feeds every value into a StubStarter builder and starts the stub. The result code
 * drives halting, the failure property and logging as in the sibling tasks. When a version
 * property is named, the started stub's version is published. The deprecated stub attribute is
 * still honoured through getName.
 */
package com.talnoro.ghTester.ant;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.DisableStubPerformanceOptimisationState;
import com.talnoro.ghTester.ant.vie.stubs.StubStarter;
import com.talnoro.ghTester.ant.vie.stubs.WorkerThreadCount;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task to start a stub on GreenHat Virtualisation Edition Server
 *
 */
public class StartStub extends Task {

    private boolean haltOnFailure = false;
    private String failureProperty = null;
    private String versionProperty = null;
    private String serverURL;
    private String domain;
    private String environment;
    private String component;
    private String operation;
    private String securityToken;
    /**
     * Boxed so that an unset attribute stays null and no optimisation state is passed at all,
     * which differs from an explicit false.
     */
    private Boolean disablePerformanceOptimisations;
    /**
     * Kept as text and checked by WorkerThreadCount only when it is set.
     */
    private String workerThreadCount;
    private String secretsAuthorization;
    /**
     * Read only through getName, as a fallback when name is unset.
     */
    @Deprecated
    private String stub;
    private String name;
    private String version;
    private String async;
    private String attributes;
    /**
     * Defaults to false when the attribute is absent.
     */
    private Boolean dedicatedEngine = Boolean.FALSE;
    private String dedicatedEngineJvmOptionsString;
    private String username;

    /**
     * Set by the force attribute. The forceIf and forceUnless texts go to the builder unparsed.
     */
    private boolean forceAll;
    private String forceIfValues;
    private String forceUnlessValues;

    @Override
    public void execute() throws BuildException {
        validateInputs();
        int exitCode = startStub();
        if (haltOnFailure && exitCode != 0) {
            throw new BuildException("StartStub exited with code " + exitCode);
        }

        if (failureProperty != null && exitCode != 0) {
            getProject().setNewProperty(failureProperty, "true");
        }

        log("StartStub exited with code " + exitCode, Project.MSG_INFO);
    }

    private void validateInputs() throws BuildException {
        if (domain == null) {
            throw new BuildException("Domain must be specified");
        }
        if (environment == null) {
            throw new BuildException("Environment must be specified");
        }
        // Uses getName, so either name or the deprecated stub attribute satisfies this check.
        if (getName() == null) {
            throw new BuildException("Stub name must be specified");
        }
        if (serverURL == null) {
            throw new BuildException("Server URL must be specified");
        }
    }

    private int startStub() throws BuildException {
        DisableStubPerformanceOptimisationState disablePerformanceOptimisationState = null;
        if (disablePerformanceOptimisations != null) {
            disablePerformanceOptimisationState = new DisableStubPerformanceOptimisationState(disablePerformanceOptimisations);
        }

        // The count is checked before the try block. Its BuildException therefore reaches the
        // build with its own message instead of being wrapped as a general StartStub error.
        WorkerThreadCount workerThreadCountHolder = null;
        if (workerThreadCount != null) {
            workerThreadCountHolder = new WorkerThreadCount(workerThreadCount);
            if (!workerThreadCountHolder.validateValue()) {
                throw new BuildException("Cannot start stub: Worker thread count must be a whole number greater than 0");
            }
        }

		try {
            // parseBoolean accepts only "true" in any letter case, so "yes" gives false, as does a
            // null attribute.
            boolean isAsync = async != null ? Boolean.parseBoolean(async)
                    : false;

            // Optional settings left unset reach the builder as null. The exceptions are
            // dedicatedEngine and forceAll, which carry their defaults.
            StubStarter.StubStarterBuilder stubStarterBuilder = new StubStarter.StubStarterBuilder(domain, environment, serverURL)
                            .component(component)
                            .operation(operation)
                            .stubName(getName())
                            .version(version)
                            .async(isAsync)
                            .agentAttributes(convertAttributes(attributes))
                            .dedicatedEngine(dedicatedEngine)
                            .dedicatedEngineJvmOptions(dedicatedEngineJvmOptionsString)
                            .username(username)
                            .disablePerformanceOptimisations(disablePerformanceOptimisationState)
                            .workerThreadCount(workerThreadCountHolder)
                            .securityToken(new VieHttpClient.SecurityToken(securityToken))
                            .forceAll(forceAll)
                            .forceIf(forceIfValues)
                            .forceUnless(forceUnlessValues)
                            .offlineToken(secretsAuthorization);

            StubStarter starter = stubStarterBuilder.build();

            int code = starter.startStub().code;
            // The version property is set whenever the starter reports a version, even when the
            // code is nonzero. This happens before execute decides whether to halt.
            if (versionProperty != null && starter.getVersion() != null) {
                getProject().setNewProperty(versionProperty, starter.getVersion());
            }
            return code;
        } catch (Exception e) {
            // Any failure from the builder or the start call, runtime exceptions included, is
            // wrapped with its cause kept.
            throw new BuildException("An error occurred while running StartStub", e);
        }
    }

    /**
     * Splits the comma-separated list and trims each entry; null in gives null out. " a, b ,c"
     * gives [a, b, c]. String.split drops trailing empty strings, so "a," gives [a]. ",a" keeps a
     * leading empty entry, and "" gives a single empty entry.
     */
    private List<String> convertAttributes(String attributes) {
        if (attributes == null) {
            return null;
        }
        String[] attrs = attributes.split(",");
        List<String> result = new ArrayList<String>(attrs.length);
        for (String string : attrs) {
            result.add(string.trim());
        }
        return result;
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

    /**
     * set property to which the version of the stub that was started will be set.
     *
     * @param value the property to set
     */
    public void setVersionProperty(
    		final String value) {
        this.versionProperty = value;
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

	public String getSecretsAuthorization() {
		return secretsAuthorization;
	}

	public void setSecretsAuthorization(String secretsAuthorization) {
		this.secretsAuthorization = secretsAuthorization;
	}

	@Deprecated
    public void setStub(String stub) {
        this.stub = stub;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * name wins when both are set. With neither set this returns null, and validateInputs stops
     * the build.
     */
    public String getName() {
        return name == null ? stub : name;
    }

    public void setVersion(final String version){
        this.version = version;
    }

    public void setAsync(final String async) {
        this.async = async;
    }

    public void setAttributes(final String attributes) {
        this.attributes = attributes;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setDisablePerformanceOptimisations(final Boolean disablePerformanceOptimisations)
    {
        this.disablePerformanceOptimisations = disablePerformanceOptimisations;
    }

    public void setWorkerThreadCount(final String workerThreadCount)
    {
        this.workerThreadCount = workerThreadCount;
    }

    public void setDedicatedEngine(final Boolean dedicatedEngine) {
        this.dedicatedEngine = dedicatedEngine;
    }

    public void setDedicatedEngineJvmOptions(final String jvmOptions) {
        this.dedicatedEngineJvmOptionsString = jvmOptions;
    }

    public void setForce(final boolean force) {
        this.forceAll = force;
    }

    public void setForceIf(final String forceIfValues) {
        this.forceIfValues = forceIfValues;
    }

    public void setForceUnless(final String forceUnlessValues) {
        this.forceUnlessValues = forceUnlessValues;
    }
}
