/*
 * Fetches the server's spaces and returns them keyed by space id. A 404 is treated as the server
 * lacking the spaces API, so it logs a warning and returns an empty map. Any other failing status
 * throws an IOException with the status message, and a successful body is parsed as a JSON array
 * of SpaceDetails.
 */
package com.talnoro.ghTester.project.automationserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.project.automationserver.ApiUris;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.ibm.icu.text.MessageFormat;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import okhttp3.Request;
import okhttp3.Response;

public class SpaceMapFactory {

    private SpaceMapFactory() {
        // Utility
    }

    public static Map<String, SpaceDetails> create(AutomationServerHttpsClient client) throws IOException {
        Request request = new Request.Builder().url(client.getBaseUri().resolve(ApiUris.SPACES).toURL()).header("Accept", "application/json").get().build();
        try (Response response = client.sendRequest(request)){
            if(response.code() != 404) {
                if (!response.isSuccessful()) {
                    throw new IOException(response.message());
                }
                return parseSpaces(response.body().string());
            } else {
                // The ICU MessageFormat takes its arguments as an Object array, here just the
                // spaces path.
                Logger.getLogger(SpaceMapFactory.class.getName()).log(Level.WARNING, MessageFormat.format("Server does not have {0} API", new Object[] {ApiUris.SPACES}));
                return Collections.emptyMap();
            }
        }
    }

    private static Map<String, SpaceDetails> parseSpaces(String data) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // new SpaceDetails[0].getClass() yields the array class, so Jackson reads a top-level JSON
        // array.
        SpaceDetails[] details = mapper.readValue(data, new SpaceDetails[0].getClass());
        // Collectors.toMap throws IllegalStateException if two spaces share an id. An empty array
        // gives an empty map.
        return Arrays.stream(details).collect(Collectors.toMap(SpaceDetails::getId, sd -> sd));
    }
}
