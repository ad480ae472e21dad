/*
 * Fetches the server's project list. It builds a GET request for the projects path relative to the
 * client's base URI, sends it through the shared client, and parses the JSON body into
 * ProjectDetails.
 */
package com.talnoro.ghTester.project.automationserver;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.project.automationserver.ApiUris;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

public class ProjectListFactory {

    private ProjectListFactory() {
        // Utility
    }

    /**
     * Jackson ignores unknown top-level properties. If the body has no "data" property, the field
     * stays null and create returns null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Response {
        public List<ProjectDetails> data;
    }

    /**
     * The try-with-resources closes the response whether parsing succeeds or not. Any non-success
     * status becomes an IOException carrying the HTTP status message.
     */
    public static List<ProjectDetails> create(AutomationServerHttpsClient client) throws IOException {
        Request request = new Request.Builder().url(client.getBaseUri().resolve(ApiUris.PROJECTS).toURL()).header("Accept", "application/json").get().build();
        try (okhttp3.Response response = client.sendRequest(request)){
            if (!response.isSuccessful()) {
                throw new IOException(response.message());
            }
            return parseProjects(response.body().string());
        }
    }

    private static List<ProjectDetails> parseProjects(String data) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(data, Response.class).data;
    }

}
