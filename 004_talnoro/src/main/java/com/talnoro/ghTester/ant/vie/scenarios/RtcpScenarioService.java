/*
 * Drives a server's scenario REST endpoints through a VieHttpClient built from a security token.
 * The constructor resolves "rest/scenarios/" against a root URI. locateScenarios sends a GET to
 * that URI with query parameters and turns the XML reply into ScenarioReference objects. The
 * start, details and stop calls then act on each reference's href: start posts a start-scenario
 * XML document, details sends a GET and parses the reply, and stop sends a DELETE and treats 404
 * as already stopped. Start and stop set the shared client's credentials to the given username
 * just before their request, so the client keeps the last caller's user.
 */
package com.talnoro.ghTester.ant.vie.scenarios;

import com.talnoro.ghTester.ant.vie.DomUtils;
import com.talnoro.ghTester.ant.vie.HttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.net.URIBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Uses the server's REST API to list, start and stop scenarios.
 */
public class RtcpScenarioService implements ScenarioService {

    /**
     * One client per service, shared by every request; credentials set by start or stop stay on it
     * for later calls.
     */
    private final HttpClient        client;

    /**
     * Always ends in "rest/scenarios/"; query URIs are built from it and relative hrefs in list
     * replies are resolved against it.
     */
    private final URI               baseURI;

    /**
     * Added as the domain query parameter on every scenario search.
     */
    private final String            domain;

    /**
     * Document builders are created from this factory where and when they are
     * needed.
     */
    private final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    public RtcpScenarioService(String serverUrl, String domain, VieHttpClient.SecurityToken securityToken) throws URISyntaxException {
        this(createRootUri(serverUrl), domain, securityToken);
    }

    public RtcpScenarioService(URI serverUrl, String domain, VieHttpClient.SecurityToken securityToken) {
        this.client = new VieHttpClient(securityToken);

        // Ensure a trailing /
        baseURI = serverUrl.resolve("rest/scenarios/");
        this.domain = domain;
    }

    public static URI createRootUri(final String serverUrl) throws URISyntaxException {
        // Ensure trailing slash on root
        String url = serverUrl;
        if (!url.endsWith("/")) {
            url += "/";
        }

        return new URI(url);
    }

    /**
     * If the string form cannot be parsed again, the exception is swallowed and the given URI is
     * returned unchanged.
     */
    public static URI createRootUri(URI rootUri) {
        try {
            return createRootUri(rootUri.toString());
        } catch (URISyntaxException e) {
        }
        return rootUri;
    }

    @Override
    public List<ScenarioReference> locateScenarios(String scenarioName, String scenarioId, String owner, String environment) throws IOException, VieHttpException,
            URISyntaxException, ParserConfigurationException,
            SAXException, TransformerException, ParseException {

        // For example, domain "D" and name "S" give ".../rest/scenarios/?domain=D&scenarioName=S".
        String queryURL = buildUri(scenarioName, scenarioId, owner, environment);
        String xml = client.get(queryURL, Collections.singletonMap("Accept", "application/xml"));
        // The base URI, not the query URL, is handed over so that relative hrefs resolve under the
        // scenarios collection.
        List<ScenarioReference> list = ScenarioReferenceFactory.INSTANCE.createListFromXml(baseURI.toString(), xml);

        return list;
    }

    @Override
    public void startScenario(ScenarioReference scenarioReference, StopStubsOption stopStubsOption, String username) throws URISyntaxException, IOException, VieHttpException,
            TransformerException, ParserConfigurationException, SAXException, ParseException {
        // A fresh builder per call, as the field's comment requires; DocumentBuilder instances are
        // not guaranteed to be thread-safe.
        DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
        Document doc = docBuilder.newDocument();

        Element startScenario = doc.createElement("start-scenario");
        doc.appendChild(startScenario);

        // A null or NONE option sends a bare <start-scenario/>. Any other option sends
        // <start-scenario><settings><before><stop-stubs
        // option="NAME"/></before></settings></start-scenario>, where NAME is the enum constant's
        // name.
        if (stopStubsOption != null && stopStubsOption != StopStubsOption.NONE) {
            Element settings = doc.createElement("settings");
            startScenario.appendChild(settings);

            Element before = doc.createElement("before");
            settings.appendChild(before);

            Element stopStubs = doc.createElement("stop-stubs");
            stopStubs.setAttribute("option", stopStubsOption.name());
            before.appendChild(stopStubs);
        }

        // Credentials must be set before the post, because the request uses whatever the shared
        // client holds at that moment.
        client.setCredentials(username);

        String postURL = scenarioReference.href;
        client.post(postURL, DomUtils.toXML(doc), null);
    }

    @Override
    public ScenarioDetails getScenarioDetails(ScenarioReference scenarioReference) throws IOException,
            URISyntaxException, ParserConfigurationException, SAXException, TransformerException, VieHttpException, ParseException {

        String queryURL = scenarioReference.href;
        String xml = client.get(queryURL, Collections.singletonMap("Accept", "application/xml"));
        // The scenario's own href serves as the base for resolving the stub links inside the
        // details.
        ScenarioDetails details = ScenarioDetailsFactory.INSTANCE.createFromXml(queryURL, xml);

        return details;
    }

    @Override
    public void stopScenario(ScenarioReference scenarioReference, String username) throws IOException, VieHttpException, ParseException {
        String url = scenarioReference.href;

        try {
            client.setCredentials(username);
            // Like start, the credentials are switched before the request is sent.
            client.delete(url, null);
        } catch (VieHttpException e) {
            // A 404 response is ignored; any other failure is rethrown
            if (e.getStatus() != 404) {
                // Only a 404 is absorbed, so stopping a scenario the server no longer knows about
                // ends quietly.
                throw e;
            }
        }
    }

    /**
     * Parameters are added in a fixed order (domain, env, scenarioName, scenarioId, owner), and
     * each optional one only when it is non-null.
     */
    private String buildUri(String scenarioName, String scenarioId, String owner, String environment) throws URISyntaxException {
        URIBuilder builder = new URIBuilder(baseURI);
        builder.addParameter("domain", domain);
        if (environment != null) {
            builder.addParameter("env", environment);
        }
        if (scenarioName != null) {
            builder.addParameter("scenarioName", scenarioName);
        }
        if (scenarioId != null) {
            builder.addParameter("scenarioId", scenarioId);
        }
        if (owner != null) {
            builder.addParameter("owner", owner);
        }

        return builder.build().toString();
    }

}
