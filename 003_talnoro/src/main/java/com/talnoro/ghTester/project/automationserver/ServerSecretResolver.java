/*
 * Resolves secret values for one server project by querying the automation server, with optional
 * caching. The public factories choose caching or non-caching behaviour by passing a pair of cache
 * callbacks to the private factory. The private factory falls back to simple lambdas when the
 * server is disabled or unreachable. On a cache miss, resolve maps the collection name to an id
 * and expands the URI template. It then sends a GET, reads "/value" from the JSON reply, registers
 * the value with the project's secret store and caches it. Warnings are rate-limited per key and
 * per collection.
 */
package com.talnoro.ghTester.project.automationserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.environment.model.SecretResolver;
import com.talnoro.ghTester.environment.model.SecretStore;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.AutomationServerSettings;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.github.fge.uritemplate.URITemplate;
import com.github.fge.uritemplate.URITemplateException;
import com.github.fge.uritemplate.URITemplateParseException;
import com.github.fge.uritemplate.vars.VariableMap;
import com.talnoro.ghTester.project.automationserver.ApiUris;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.ibm.greenhat.logging.util.LoggingUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Request;
import okhttp3.Response;

/**
 * An implementation of {@link SecretResolver} that looks up secrets by querying the server.
 */
public class ServerSecretResolver implements SecretResolver {

    private static final Logger LOGGER = Logger.getLogger(ServerSecretResolver.class.getName());
    /**
     * The template is parsed once, at class load. A parse failure is logged at SEVERE instead of
     * failing class initialization.
     */
    private static final URITemplate getSecretValueUriTemplate;

    private final AutomationServerHttpsClient client;
    private final String projectId;
    private final SecretStore secretStore;
    /**
     * These callbacks stand in for the cache. The caching factory binds them to a map's put and
     * get; the non-caching factory uses a no-op and an always-null lookup.
     */
    private final BiConsumer<String, Supplier<String>> cacheAdd;
    private final Function<String, Supplier<String>> cacheGet;

    static {
        URITemplate template = null;
        try{
            template = new URITemplate(ApiUris.SECRET_TEMPLATE);
        } catch (URITemplateParseException e) {
            Logger.getLogger(ServerSecretResolver.class.getName()).log(Level.SEVERE, null, e);
        }
        getSecretValueUriTemplate = template;
    }

    private ServerSecretResolver(AutomationServerHttpsClient client, String projectId, SecretStore secretStore, BiConsumer<String, Supplier<String>> cacheAdd, Function<String, Supplier<String>> cacheGet) {
        this.client =  client;
        this.projectId = projectId;
        this.secretStore = secretStore;
        this.cacheAdd = cacheAdd;
        this.cacheGet = cacheGet;
    }

    /**
     * Creates a resolver for the project, managing and caching the underlying client for better performance.
     *
     * @param project the project.
     * @return the resolver.
     */
    public static SecretResolver create(GHTesterProject project) {
        // The cache is keyed by both namespace and secret key. The
        // map holds suppliers, which lets a null secret be cached even though ConcurrentHashMap
        // rejects null values.
        Map<String, Supplier<String>> cache = new ConcurrentHashMap<>();
        return create(project, cache::put, cache::get);
    }

    /**
     * Creates a resolver for the project without caching potentialy-changing secret values.
     *
     * @param project the project.
     * @return the resolver.
     */
    public static SecretResolver createNonCaching(GHTesterProject project) {
        // The lookup always returns null, so every resolve call goes to the server.
        return create(project, (k, ss) -> { /* Do not add entry */ }, k -> null);
    }

    @SuppressWarnings("resource")
    private static SecretResolver create(GHTesterProject project, BiConsumer<String, Supplier<String>> cacheAdd, Function<String, Supplier<String>> cacheGet) {
        AutomationServerSettings settings = project.getProjectDefinition().getServerSettings().getAutomationServerSettings();
        // A resolver is built only when the server settings are enabled and a real server project
        // is selected.
        if(settings.isEnabled() && !settings.getServerProject().equals(ServerProjectDescriptor.NO_PROJECT)) {
            try {
                return new ServerSecretResolver(AutomationServerClients.getSharedClient(project), settings.getServerProject().getId(), project.getSecretStore(), cacheAdd, cacheGet);
            } catch (NumberFormatException | URISyntaxException | IOException | GeneralSecurityException e) {
                LOGGER.log(Level.WARNING, null, e);
                // If the shared client cannot be created, the resolver returns null for every
                // lookup, so no secret resolves.
                return (ns, k) -> null;
            }
        } else {
            // Without a server project, the key itself is returned as the value, unchanged.
            return (ns, k) -> k;
        }
    }


    @SuppressWarnings("resource")
    @Override
    public String resolve(final String namespace, final String key) {
        final String entryKey = cacheKey(namespace, key);
        // A cached supplier can yield null when an earlier 404 was cached. That null is returned
        // without another query.
        Supplier<String> ret = cacheGet.apply(entryKey);
        if(ret != null) {
            return ret.get();
        } else {
            // There are two log keys. The collection key limits exception warnings for a whole
            // collection, and the full key limits per-secret warnings.
            String collectionLogKey = "ServerSecretResolver|" + projectId + "|" + namespace;
            String fullLogKey = collectionLogKey + "|" + key;
            try {
                Response response = client.sendRequest(new Request.Builder().url(getRequestUri(namespace, key).toURL()).header("Accept", "application/json").get().build());
                try {
                    // The body is read before the status check so that it can also be logged at
                    // FINEST on an unexpected status.
                    String responseBody = response.body().string();
                    if(response.isSuccessful()) {
                        // On success, both log keys are passed to LoggingUtil.endSuppression.
                        // These are the same keys used for the 30-minute warning limits below.
                        LoggingUtil.endSuppression(fullLogKey, collectionLogKey);
                        JsonNode root = new ObjectMapper().readTree(responseBody);
                        // The JSON Pointer "/value" reads the top-level "value" field of the
                        // reply.
                        final String val = root.at("/value").asText();
                        if(val != null) {
                            // The value is added to the project's secret store before it is cached
                            // and returned.
                            secretStore.addSecretValue(val);
                            cacheAdd.accept(entryKey, () -> val);
                            return val;
                        } else {
                            // secret value not found.
                            return null;
                        }
                    } else if(response.code() == 404) {
                        // The 30-minute interval (1,800,000 ms) is passed to LoggingUtil to limit
                        // repeats of this warning for the same key.
                        if(LoggingUtil.shouldLogSuppressableMessage(fullLogKey, TimeUnit.MINUTES.toMillis(30))) {
                            LOGGER.warning(MessageFormat.format("Secrets key {0} was not found in collection {1}", key, ServerExecutionHelper.getInstance().getCollectionNameForId(namespace, namespace)));
                            LOGGER.warning("Warnings for key will be suppressed for 30 minutes");
                        }
                        // Only 404 results are cached as null. Other failing statuses are not
                        // cached, so they are retried on the next call.
                        cacheAdd.accept(entryKey, () -> null); // cache null values to avoid excess queries
                    } else {
                        if(LoggingUtil.shouldLogSuppressableMessage(fullLogKey, TimeUnit.MINUTES.toMillis(30))) {
                            LOGGER.finest(response::message);
                            LOGGER.finest(responseBody);
                            LOGGER.warning(MessageFormat.format("Status code {0} returned when resolving secrets key {1} from collection {2}", response.code() + "", key, namespace));
                            LOGGER.warning("Warnings for key will be suppressed for 30 minutes");
                        }
                    }
                } finally {
                    // The response is closed in finally, because it is not opened in a
                    // try-with-resources.
                    response.close();
                }
            } catch (IOException | URITemplateException | URISyntaxException | CollectionNotFoundException e) {
                // Exceptions, including a missing collection from getRequestUri, are rate-limited
                // by the collection key. Many keys in one failing collection therefore produce one
                // warning per 30 minutes.
                if(LoggingUtil.shouldLogSuppressableMessage(collectionLogKey, TimeUnit.MINUTES.toMillis(30))) {
                    if(LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.log(Level.FINEST, MessageFormat.format("Failed to resolve secrets collection {0}", namespace), e);
                    } else {
                        LOGGER.warning(MessageFormat.format("Failed to resolve secrets collection {0} due to exception {1}", namespace, e));
                    }
                    LOGGER.warning("Warnings for collection will be suppressed for 30 minutes");
                }
            }
        }
        // Null is returned after a 404, a failing status or an exception.
        return null;
    }

    /**
     * The namespace length prefix keeps the boundaries unambiguous. For example, ("a|b", "c")
     * gives "3:a|b|c" while ("a", "b|c") gives "1:a|b|c". A null namespace becomes "null", so
     * (null, "k") gives "4:null|k".
     */
    private static String cacheKey(String namespace, String key) {
        String ns = String.valueOf(namespace);
        return ns.length() + ":" + ns + "|" + key;
    }

    /**
     * The collection name is first mapped to its id. The template is then expanded with projectId,
     * key and that id as "namespace", and the result is resolved against the client's base URI.
     */
    private URI getRequestUri(String secretCollectionName, String key) throws URITemplateException, URISyntaxException, IOException, CollectionNotFoundException {
        String secretCollectionId = SecretCollectionNameToIdMap.INSTANCE.getId(client, projectId, secretCollectionName);
        if(secretCollectionId != null) {
            return client.getBaseUri().resolve(getSecretValueUriTemplate.toURI(VariableMap.newBuilder().addScalarValue("projectId", projectId).addScalarValue("key", key).addScalarValue("namespace", secretCollectionId).freeze()));
        } else {
            throw new CollectionNotFoundException(MessageFormat.format("Secrets collection {0} was not found for project {1}", secretCollectionName, projectId));
        }
    }

    /**
     * This checked exception only carries a missing-collection case into resolve's catch block.
     */
    private static class CollectionNotFoundException extends Exception {

        private CollectionNotFoundException(String message) {
            super(message);
        }
    }
}
