/*
 * Ant task that builds a JSON body from optional string attributes and posts it to the stub's save
 * endpoint under the server URL. execute requires only stubId and serverUrl, runs the update, then
 * throws, sets a property or logs based on the exit code. Parsed values go into a nested
 * "configuration" object, while name and version sit at the root. A VieHttpException is logged and
 * becomes the ACTION_FAILED code; any other exception, including bad JSON in an attribute, becomes
 * a BuildException.
 */
package com.talnoro.ghTester.ant;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.core5.http.ContentType;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task that updates the configuration of a managed stub on the server.
 *
 */
public class UpdateManagedStub extends Task {

    private String serverUrl;
    private String stubId;
    private String logLevel;
    private String passthrough;
    private String optimizeForPerformance;
    private String responseTime;
    private String workerThreadCount;
    private String inputTags;
    private String dedicatedEngineJvmOptions;
    private String agentTags;
    private String name;
    private String version;
    private String securityToken;
    /**
     * A new client is created on each update call and kept here.
     */
    private VieHttpClient client;
    /**
     * One mapper both parses the JSON-valued attributes and serializes the request body.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    private boolean haltOnFailure = false;
    private String failureProperty = null;

    @Override
    public void execute() throws BuildException {
        validateInputs();
        int exitCode = updateManagedStub();
        // As in the other tasks, halting is checked before the failure property, so with
        // haltOnFailure true the property is never set.
        if (haltOnFailure && (exitCode != 0)) {
            throw new BuildException("UpdateManagedStub exited with code " + exitCode);
        }
        if (failureProperty != null && exitCode != 0) {
            getProject().setNewProperty(failureProperty, "true");
        }
        log("UpdateManagedStub exited with code " + exitCode, Project.MSG_INFO);
    }

    /**
     * The security token is not checked; a null value goes straight to SecurityToken.forString.
     */
    private void validateInputs() throws BuildException {
        if (stubId == null) {
            throw new BuildException("Stub Id must be specified");
        }
        if (serverUrl == null) {
            throw new BuildException("Server URL must be specified");
        }
    }

    private int updateManagedStub() throws BuildException {
        try {
            //Update a stub in the environment
            VieHttpClient.SecurityToken securityToken = VieHttpClient.SecurityToken.forString(this.securityToken);
            this.client = new VieHttpClient(securityToken);

            client.post(ensureTrailingSlash(new URI(this.serverUrl))
                    .resolve("./api/stubs/" + this.stubId + "/save")
                    .toString(),
                    mapper.writeValueAsString(buildJsonObjectFromOptions()),
                    new HashMap<String, String>(),
                    ContentType.APPLICATION_JSON);

            // Reaching this line means post returned normally. A refusal by the server gives
            // ACTION_FAILED, which execute handles as any other exit code; any other failure
            // becomes a BuildException.
            return ExitCode.SUCCESS.code;
        }
        catch (VieHttpException e) {
            // The message is logged at error level even when haltOnFailure is false and the build
            // continues.
            log("Cannot update managed stub: " + e.getMessage(), Project.MSG_ERR);
            return ExitCode.ACTION_FAILED.code;
        }
        catch (Exception e) {
            throw new BuildException("An error occurred while running UpdateManagedStub", e);
        }
    }

    /**
     * Null or empty attributes are left out, so with none set the body is just
     * {"configuration":{}}. agentTags, dedicatedEngineJvmOptions and responseTime must parse as
     * JSON objects, and inputTags and passthrough as JSON arrays; otherwise readValue throws. For
     * example, logLevel "debug" with version "2" gives
     * {"configuration":{"logging_level":"debug"},"name"?...} only when name is set, else
     * {"configuration":{"logging_level":"debug"},"version":2.0}.
     */
    private ObjectNode buildJsonObjectFromOptions() throws Exception {
        //Process provided JSONs
        ObjectNode rootNode = mapper.createObjectNode();
        ObjectNode configNode = mapper.createObjectNode();
        rootNode.set("configuration", configNode);
        if (!isEmptyOrNull(this.agentTags)) {
            configNode.set("agent_tags", this.mapper.readValue(this.agentTags, ObjectNode.class));
        }
        if (!isEmptyOrNull(this.dedicatedEngineJvmOptions)) {
            configNode.set("dedicated_engine", this.mapper.readValue(this.dedicatedEngineJvmOptions, ObjectNode.class));
        }
        if (!isEmptyOrNull(this.inputTags)) {
            configNode.set("input_tags", this.mapper.readValue(this.inputTags, ArrayNode.class));
        }
        if (!isEmptyOrNull(this.logLevel)) {
            configNode.put("logging_level", this.logLevel);
        }
        if (!isEmptyOrNull(this.optimizeForPerformance)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
            // is sent as false.
            configNode.put("optimize_for_performance", Boolean.parseBoolean(this.optimizeForPerformance));
        }
        if (!isEmptyOrNull(this.passthrough)) {
            configNode.set("passthrough", this.mapper.readValue(this.passthrough, ArrayNode.class));
        }
        if (!isEmptyOrNull(this.responseTime)) {
            configNode.set("response_time", this.mapper.readValue(this.responseTime, ObjectNode.class));
        }
        if (!isEmptyOrNull(this.workerThreadCount)) {
            // Unlike version, the thread count is sent as a JSON string, not parsed into a number.
            configNode.put("worker_thread_count", this.workerThreadCount);
        }
        if (!isEmptyOrNull(this.name)) {
            rootNode.put("name", this.name);
        }
        if (!isEmptyOrNull(this.version)) {
            // A non-numeric version makes parseDouble throw NumberFormatException, which surfaces
            // as a BuildException. "3" is sent as 3.0.
            rootNode.put("version", Double.parseDouble(this.version));
        }

        return rootNode;
    }

    /**
     * Whitespace-only strings count as non-empty, so they are still parsed or sent.
     */
    private static boolean isEmptyOrNull(String str) {
        if ((str == null) || (str.length() == 0)) {
            return true;
        }
        return false;
    }

    private URI ensureTrailingSlash(URI uri) {
        // Opaque URIs have a null path and are returned unchanged, as are paths that already end
        // in a slash.
        if (uri.getPath() == null || uri.getPath().endsWith("/")) {
            return uri;
        }
        try {
            // The five-argument constructor rebuilds the URI from its decoded parts, and on
            // failure the error is logged and the original URI is used instead.
            return new URI(uri.getScheme(),
                    uri.getAuthority(),
                    uri.getPath() + '/',
                    uri.getQuery(),
                    uri.getFragment());
        }
        catch (URISyntaxException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
            return uri;
        }
    }

    public void setHaltOnFailure(boolean haltOnError) {
        this.haltOnFailure = haltOnError;
    }

    public void setFailureProperty(String value) {
        this.failureProperty = value;
    }

    public void setServerURL(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setStubId(String stubId) {
        this.stubId = stubId;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public void setPassthrough(String passthrough) {
        this.passthrough = passthrough;
    }

    public void setOptimizeForPerformance(String optimizeForPerformance) {
        this.optimizeForPerformance = optimizeForPerformance;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public void setWorkerThreadCount(String workerThreadCount) {
        this.workerThreadCount = workerThreadCount;
    }

    public void setInputTags(String inputTags) {
        this.inputTags = inputTags;
    }

    public void setAgentTags(String agentTags) {
        this.agentTags = agentTags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDedicatedEngineJvmOptions(String dedicatedEngineJvmOptions) {
        this.dedicatedEngineJvmOptions = dedicatedEngineJvmOptions;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
