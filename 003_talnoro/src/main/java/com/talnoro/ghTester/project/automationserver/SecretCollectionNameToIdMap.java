package com.talnoro.ghTester.project.automationserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.uritemplate.URITemplate;
import com.github.fge.uritemplate.URITemplateException;
import com.github.fge.uritemplate.vars.VariableMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Maps the names of a server project's secrets collections to their ids, as listed by
 * {@link ApiUris#SECRET_COLLECTIONS_TEMPLATE}. The lists are kept per project; a name that is not
 * in the kept list makes it be fetched again.
 */
public class SecretCollectionNameToIdMap {

    public static final SecretCollectionNameToIdMap INSTANCE = new SecretCollectionNameToIdMap();

    private final Map<String, Map<String, String>> projectIdToNamesToIds = new ConcurrentHashMap<>();

    /**
     * @return the id of the named collection of the project, or null if the server lists none by
     *         that name
     */
    public String getId(AutomationServerHttpsClient client, String projectId, String collectionName)
            throws IOException, URITemplateException {
        Map<String, String> namesToIds = projectIdToNamesToIds.get(projectId);
        if (namesToIds == null || !namesToIds.containsKey(collectionName)) {
            namesToIds = fetch(client, projectId, false);
            projectIdToNamesToIds.put(projectId, namesToIds);
        }
        return namesToIds.get(collectionName);
    }

    /**
     * Fetches the project's collections from the server.
     *
     * @return the collection names keyed by their ids
     */
    public Map<String, String> getIdsToNames(AutomationServerHttpsClient client, String projectId, boolean suppressErrorLogging)
            throws IOException, URITemplateException {
        Map<String, String> namesToIds = fetch(client, projectId, suppressErrorLogging);
        projectIdToNamesToIds.put(projectId, namesToIds);
        Map<String, String> idsToNames = new HashMap<>();
        namesToIds.forEach((name, id) -> idsToNames.put(id, name));
        return idsToNames;
    }

    private static Map<String, String> fetch(AutomationServerHttpsClient client, String projectId, boolean suppressErrorLogging)
            throws IOException, URITemplateException {
        String path = new URITemplate(ApiUris.SECRET_COLLECTIONS_TEMPLATE)
                .toString(VariableMap.newBuilder().addScalarValue("projectId", projectId).freeze());
        Request request = new Request.Builder().url(client.getBaseUri().resolve(path).toURL())
                .header("Accept", "application/json").get().build();
        try (Response response = client.sendRequest(request, suppressErrorLogging)) {
            if (!response.isSuccessful()) {
                throw new IOException(response.message());
            }
            JsonNode root = new ObjectMapper().readTree(response.body().string());
            Map<String, String> namesToIds = new HashMap<>();
            for (JsonNode collection : root.isArray() ? root : root.path("data")) {
                namesToIds.put(collection.path("name").asText(), collection.path("id").asText());
            }
            return namesToIds;
        }
    }
}
