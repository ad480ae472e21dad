/*
 * Talks to the server's JSON REST API through an HttpClient: domains and stubs are read with GET
 * and decoded by a Jackson ObjectMapper, while start, stop and save are sent as POSTs. Every
 * endpoint is built by resolving a relative path such as ./api/stubs/ against the server URI,
 * which the constructor first gives a trailing slash. Responses that can't be parsed as JSON are
 * logged and turned into an empty result, while transport and HTTP errors are thrown to the
 * caller.
 */
package com.talnoro.ghTester.commandline.command;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.ant.vie.HttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.net.URIBuilder;

/**
 * HTTP client for the JSON backed Vision Intelligent Endpoint REST APIs
 */
public class RestRtcpClient implements RtcpClient {
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpClient client;
    private final URI serverUri;

    public RestRtcpClient(final URI serverUri, final String securityToken) {
        this(serverUri, new VieHttpClient(VieHttpClient.SecurityToken.forString(securityToken)));
    }

    /**
     * Takes a ready HttpClient supplied by the caller; the other constructor builds a
     * VieHttpClient from the token string and delegates here.
     */
    public RestRtcpClient(final URI serverUri, final HttpClient client) {
        this.serverUri = ensureTrailingSlash(serverUri);
        this.client = client;
    }

    @Override
    public Set<Domain> getDomains() throws IOException, VieHttpException, ParseException {
        final String jsonResponse = client.get(serverUri.resolve("./api/domains/").toString());
        try {
            return mapper.readValue(jsonResponse, new TypeReference<Set<Domain>>() {});
        } catch (final JsonParseException | JsonMappingException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error parsing response from server", e);
            return Collections.emptySet();
        }
    }

    @Override
    public List<Stub> getStubs(final String domain, final String environment) throws IOException, VieHttpException, ParseException {
        // URIBuilder appends domainName and environment as encoded query parameters, so domain d1
        // and environment dev give .../api/stubs/?domainName=d1&environment=dev.
        final String jsonResponse = client.get(new URIBuilder(serverUri.resolve("./api/stubs/?"))
            .addParameter("domainName", domain)
            .addParameter("environment", environment)
            .toString());

        try {
            return mapper.readValue(jsonResponse, new TypeReference<List<Stub>>() {});
        } catch (final JsonParseException | JsonMappingException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error parsing response from server", e);
            return Collections.emptyList();
        }
    }

    @Override
    public void startStub(final String stubId) throws IOException, VieHttpException, ParseException {
        // Start and stop send an empty JSON body, and only the stub id in the path selects the
        // stub; updateManagedStub posts the caller's body to the save path.
        client.post(serverUri.resolve("./api/stubs/" + stubId + "/start").toString(), "", null, ContentType.APPLICATION_JSON);
    }

    @Override
    public void stopStub(final String stubId) throws IOException, VieHttpException, ParseException {
        client.post(serverUri.resolve("./api/stubs/" + stubId + "/stop").toString(), "", null, ContentType.APPLICATION_JSON);
    }

    @Override
    public void updateManagedStub(final String stubId, final String body) throws IOException, VieHttpException, ParseException {
        client.post(serverUri.resolve("./api/stubs/" + stubId + "/save").toString(), body, null, ContentType.APPLICATION_JSON);
    }

    private URI ensureTrailingSlash(final URI uri) {
        if (uri.getPath() == null || uri.getPath().endsWith("/")) {
            return uri;
        }

        try {
            return new URI(
                uri.getScheme(), uri.getAuthority(),
                uri.getPath() + '/',
                uri.getQuery(), uri.getFragment()
            );
        } catch (final URISyntaxException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            return uri;
        }
    }
}
