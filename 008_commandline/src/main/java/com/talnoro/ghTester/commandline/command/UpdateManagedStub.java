/*
 * Updates a managed stub's configuration on a server. invoke reads the server URL, stub id and
 * token, has buildJsonObjectFromOptions build a JSON body from only the options that were given,
 * and sends it through a REST client. Options left out are absent from the body. Known failures
 * are printed to the console and mapped to exit codes.
 */
package com.talnoro.ghTester.commandline.command;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.Services;

import java.net.URI;

public class UpdateManagedStub implements Command{

    /**
     * A new client is created on every invoke call.
     */
    private RestRtcpClient client;
    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public Object invoke(Services services, String commandName, String[] args) throws Exception {

        try {
            final String serverUrl = services.getOption("serverUrl", String.class);
            final String stubId = services.getOption("stubId", String.class);
            final String securityToken = services.getOption("securityToken", String.class);

            client = new RestRtcpClient(new URI(serverUrl), securityToken);
            client.updateManagedStub(
                    stubId,
                    mapper.writeValueAsString(buildJsonObjectFromOptions(services)));
            return ExitCode.SUCCESS.code;
        } catch (final IllegalStateException e) {
            services.getConsole().println("Cannot Upadte Managed Stub Configuration: " + e.getMessage());
            return ExitCode.INVALID_OPTION.code;
        } catch (final VieHttpException e) {
            services.getConsole().println("Cannot Upadte Managed Stub Configuration-" + e.getStatus());
            return ExitCode.ACTION_FAILED.code;
        }
    }


    private ObjectNode buildJsonObjectFromOptions(final Services services) throws Exception{
        final String logLevel = services.getOption("logLevel", String.class);
        final String agentTags = services.getOption("agentTags", String.class);
        final String dedicatedEngine = services.getOption("dedicatedEngineJvmOptions", String.class);
        final String inputTags = services.getOption("inputTags", String.class);
        final String optimizeForPerformance = services.getOption("optimizeForPerformance", String.class);
        final String passthrough = services.getOption("passthrough", String.class);
        final String responseTime = services.getOption("responseTime", String.class);
        final String workerThreadCount = services.getOption("workerThreadCount", String.class);

        final String name = services.getOption("name", String.class);
        final String version = services.getOption("version", String.class);
        ObjectNode rootNode = mapper.createObjectNode();
        ObjectNode configNode = mapper.createObjectNode();
        // The "configuration" object is attached even when no configuration option is set, so the
        // body always carries it, possibly empty.
        rootNode.set("configuration", configNode);

        // The agent tags, dedicated engine and response time options must hold JSON object text,
        // and input tags and passthrough must hold JSON array text; each is parsed and nested as
        // structured JSON, not stored as a string.
        if(agentTags != null)
        {
            configNode.set("agent_tags", mapper.readValue(agentTags, ObjectNode.class));
        }

        if(dedicatedEngine != null)
        {
            configNode.set("dedicated_engine", mapper.readValue(dedicatedEngine, ObjectNode.class));
        }

        if(inputTags != null)
        {
            configNode.set("input_tags", mapper.readValue(inputTags, ArrayNode.class));
        }

        if(logLevel!=null)
        {
            configNode.put("logging_level", logLevel);
        }

        if(optimizeForPerformance!=null)
        {
            // Any value other than "true" in any letter case, such as "yes", is sent as false.
            configNode.put("optimize_for_performance", (optimizeForPerformance.equalsIgnoreCase("true")));
        }

        if(passthrough != null)
        {
            configNode.set("passthrough", mapper.readValue(passthrough, ArrayNode.class));
        }

        if(responseTime != null){
            configNode.set("response_time", mapper.readValue(responseTime, ObjectNode.class));
        }

        if(workerThreadCount != null)
        {
            // Sent as a JSON string, so "4" stays "4" rather than becoming the number 4.
            configNode.put("worker_thread_count", workerThreadCount);
        }

        if(name!= null){
            rootNode.put("name", name);
        }

        if(version!= null){
            // Sent as a JSON number, so "2" becomes 2.0; a non-numeric value throws
            // NumberFormatException, which neither catch in invoke handles.
            rootNode.put("version", (Double.parseDouble(version)));
        }

        return rootNode;

    }
}
