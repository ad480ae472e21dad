/*
 * Reads and changes environments on a server through the REST resources under
 * "rest/environments/". Each write method builds a small DOM document, serialises it with
 * DomUtils.toXML and sends it through the HttpClient. Each read method hands the response XML to a
 * factory singleton. locateEnvironment makes two GETs: a query that returns a reference, then a
 * fetch of that reference's href. Methods that act for a user call client.setCredentials before
 * sending their request, and they all use the same client instance.
 */
package com.talnoro.ghTester.ant.vie.stubs.environment;

import com.talnoro.ghTester.ant.vie.DomUtils;
import com.talnoro.ghTester.ant.vie.HttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.net.URIBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Client-side access to the environments REST resources on the server.
 */
public class EnvironmentService {

	/**
	 * One client carries every request of this service, including the credentials set by the
	 * update, delete and lock methods.
	 */
	private final HttpClient client;
	/**
	 * Built by the public constructor, this always ends in "rest/environments/", so relative
	 * resolution and appendDomain add segments beneath it.
	 */
	private final URI baseURI;
	private final String domain;
	/**
	 * Created once and reused; each request method makes its own DocumentBuilder from it.
	 */
	private final DocumentBuilderFactory documentBuilderFactory;
	
	public EnvironmentService(String serverURL, String domain, HttpClient client) throws URISyntaxException {
		this(calculateBaseUri(serverURL), domain, client);
	}

	private static URI calculateBaseUri(String url) throws URISyntaxException {
		if (!url.endsWith("/")) {
			url += "/";
		}
		URI root = new URI(url);
		return root.resolve("rest/environments/");
	}
	/**
	 * Package-private constructor that takes a base URI already computed; the public constructor
	 * derives one from a server URL.
	 */
	EnvironmentService(URI baseURI, String domain, HttpClient client) {
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		this.baseURI = baseURI;
		this.domain = domain;
		this.client = client;
	}

	/**
	 * The posted environment carries only an optional base-environment name and an optional
	 * description; the environment's own name is not sent. The server's reply is parsed into the
	 * returned definition.
	 */
	public EnvironmentDefinition createEnvironment(EnvironmentDefinition environmentDefinition) throws ParserConfigurationException, TransformerException, IOException, VieHttpException, SAXException, ParseException {
		DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		Element env = doc.createElement("environment");
		String baseEnvironmentName = environmentDefinition.getBaseEnvironmentName();
		if (baseEnvironmentName != null) {
			Element baseEnvElement = doc.createElement("base-environment");
			baseEnvElement.setAttribute("name", baseEnvironmentName);
			env.appendChild(baseEnvElement);
		}
		
		String description = environmentDefinition.getDescription();
		if (description != null) {
			env.setAttribute("description", description);
		}
		
		doc.appendChild(env);
		String xml = DomUtils.toXML(doc);
		// POSTs to the domain-specific collection, for example "/ctx/rest/environments/D/" for
		// domain "D".
		String responseXml = client.post(appendDomain(baseURI), xml, null);
		// The reply is parsed against the collection URI, and null is passed as the second
		// argument.
		return EnvironmentDefinitionFactory.INSTANCE.createFromXml(baseURI, null, responseXml);
	}

	/**
	 * Appends the domain as a final path segment with exactly one slash before it and one after
	 * it, whether or not the path already ends in a slash: "/rest/environments/" and
	 * "/rest/environments" both become "/rest/environments/D/".
	 */
	private String appendDomain(URI baseURI) {
		URIBuilder builder = new URIBuilder(baseURI);
		String path = builder.getPath();
		if(path == null) {
			path = new StringBuilder().append(Character.valueOf('/')).append(domain).append('/').toString();
		} else if(path.charAt(path.length() - 1) == '/') {			
			path = new StringBuilder(path).append(domain).append('/').toString();
		} else {
			path = new StringBuilder(path).append('/').append(domain).append('/').toString();
		}
		builder.setPath(path);
		return builder.toString();
	}

	public EnvironmentReferenceDefinition locateEnvironmentReference(String environmentName) throws IOException, VieHttpException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException {
		// Queries the collection itself as "?domain=D&env=name"; URIBuilder encodes the parameter
		// values.
		String xml = client.get(new URIBuilder(baseURI).addParameter("domain", domain).addParameter("env", environmentName).toString());
		List<EnvironmentReferenceDefinition> list = EnvironmentReferenceFactory.INSTANCE.createListFromXml(baseURI.toString(), xml);
		// Returns null when the server lists no match; if it lists several, only the first is
		// used.
		if(list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	public EnvironmentDefinition locateEnvironment(String environmentName) throws IOException, VieHttpException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException {
		EnvironmentReferenceDefinition ref = locateEnvironmentReference(environmentName);
		if (ref != null) {
			// A second GET fetches the full environment; its href is passed to the factory both as
			// base and as the definition's own address.
			String envXml = client.get(ref.getHref());
			return EnvironmentDefinitionFactory.INSTANCE.createFromXml(ref.getHref(), ref.getHref(), envXml);
		} else {
			return null;
		}
	}

	/**
	 * Sends the whole editable state of the environment: name, optional description, a
	 * base-environment element when either its name or its href is known, and tags. It PUTs to the
	 * environment's own href under the given user's credentials.
	 */
	public EnvironmentDefinition updateEnvironment(EnvironmentDefinition environment, String username) throws TransformerException, IOException, VieHttpException, ParserConfigurationException, SAXException, ParseException {
		DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		Element env = doc.createElement("environment");
		env.setAttribute("name", environment.getName());
		String description = environment.getDescription();
		if (description != null) {
			env.setAttribute("description", description);
		}
		String baseEnvironmentName = environment.getBaseEnvironmentName();
		String baseEnvHref = environment.getBaseEnvironmentReferenceHref();
		if (baseEnvironmentName != null || baseEnvHref != null) {
			Element baseEnvElement = doc.createElement("base-environment");
			if (baseEnvironmentName != null) {
				baseEnvElement.setAttribute("name", baseEnvironmentName);
			}
			if (baseEnvHref != null) {
				baseEnvElement.setAttribute("href", baseEnvHref);
			}
			env.appendChild(baseEnvElement);
		}
		// The tags element is written only for a non-empty map, with one tag element per entry in
		// the map's iteration order; a null or empty map sends no tags.
		if (environment.getTags() != null && environment.getTags().size() > 0) {
			Element tagsElement = doc.createElement("tags");
			for (Map.Entry<String, String> tag : environment.getTags().entrySet()) {
				Element tagElement = doc.createElement("tag");
				tagElement.setAttribute("name", tag.getKey());
				tagElement.setAttribute("value", tag.getValue());
				tagsElement.appendChild(tagElement);
			}
			env.appendChild(tagsElement);
		}
		Element lock = doc.createElement("lock");
		lock.setAttribute("locked", Boolean.toString(environment.isLocked()));
		lock.setAttribute("href", environment.getLockReferenceHref());

		
		doc.appendChild(env);
		String xml = DomUtils.toXML(doc);
		// Credentials are set before the PUT so that the request is made as this user.
		client.setCredentials(username);
		String url = environment.getHref();
		String responseXml = client.put(url, xml, null);
		// The reply is parsed with the collection URI as base and the environment href as its own
		// address.
		return EnvironmentDefinitionFactory.INSTANCE.createFromXml(baseURI, url, responseXml);
	}
	
	
	/**
	 * deleteParams rewrites the environment URI, for example to add query parameters, before the
	 * DELETE. toASCIIString percent-encodes any non-ASCII characters, and the handler receives the
	 * response.
	 */
	public void deleteEnvironment(EnvironmentReferenceDefinition environment, String username, UriTransformer deleteParams, HttpClient.HttpClientResponseHandler handler) throws IOException, VieHttpException, URISyntaxException, HttpClient.ResponseHandlerException, ParseException {
		client.setCredentials(username);
		client.delete(deleteParams.transform(new URI(environment.getHref())).toASCIIString(), null, handler);
	}
	
	/**
	 * The lock's address comes from the environment definition, so the environment must have been
	 * fetched first.
	 */
	public EnvironmentLockDefinition getLockDetails(EnvironmentDefinition environmentDef) throws IOException, VieHttpException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException {
		String queryURL = environmentDef.getLockReferenceHref();
		String xml = client.get(queryURL);
		return EnvironmentLockDefinitionFactory.INSTANCE.createFromXml(baseURI.toString(), xml, queryURL);
	}
	
	/**
	 * Posts a lock element with an optional time child carrying expected-duration, then a reason
	 * child that is always present but empty when no reason is given.
	 */
	public void createLock(EnvironmentLockDefinition lockDefinition) throws ParserConfigurationException, IOException, VieHttpException, TransformerException, ParseException {
		DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		Element lock = doc.createElement("lock");
		if (lockDefinition.getDuration() != null){
			Element time = doc.createElement("time");
			time.setAttribute("expected-duration", lockDefinition.getDuration());
			lock.appendChild(time);
		}
		Element reason = doc.createElement("reason");
		if (lockDefinition.getReason() != null) {
			Text reasonNode = doc.createTextNode(lockDefinition.getReason());
			reason.appendChild(reasonNode);
		}
		lock.appendChild(reason);
		doc.appendChild(lock);
		// Credentials are set before the POST so that the lock is created as the definition's
		// user.
		client.setCredentials(lockDefinition.getUser());		
		String xml = DomUtils.toXML(doc);
		client.post(lockDefinition.getHRef(), xml, null);
	}
	
	/**
	 * Of the lock definition, only the user and the href are read here.
	 */
	public void removeLock(EnvironmentLockDefinition lockDefinition) throws IOException, VieHttpException, ParseException {
		client.setCredentials(lockDefinition.getUser());
		
		client.delete(lockDefinition.getHRef(), null);
	}
}
