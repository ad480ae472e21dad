/*
 * Talks to the server over HTTP through RQMHttpClient and parses its XML replies. The constructor
 * derives every base URI from the connection URL, but projectURI stays null until
 * updateProjectAlias walks the paged project feed and finds the alias for the configured project.
 * read, readAll and write resolve against projectURI, so that call must come first; write is the
 * exception when a resource asks for a custom path. Writes choose POST or PUT from the resource
 * state and retry on status 412. readAll fetches the feed once and defers the fetch of each entry
 * to the returned iterator.
 */
package com.talnoro.ghtester.rqm.common;

import com.talnoro.ghtester.rqm.common.util.ConversionIterator;
import com.talnoro.ghtester.rqm.common.util.XPathToolbox;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;
import nu.xom.XPathContext;

import org.apache.hc.client5.http.ConnectTimeoutException;
import org.apache.hc.core5.http.ParseException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RemoteRQMService  implements RQMService {
	private static final Logger logger = LoggerFactory.getLogger(RemoteRQMService.class);

	private static final String INTEGRATION_SERVICE = "secure/service/com.ibm.rqm.integration.service.IIntegrationService/";
	private static final String RESOURCES_PATH = "resources/";
	private static final String PROJECTS_PATH = "projects";

	/**
	 * Resolved against the integration service URI; the body of a GET on it is returned as the new
	 * identifier.
	 */
	private static final String NEW_IDENTIFIER = "UUID/new";
	private static final String ENTRY_ELEMENT_NAME = "entry";

	private static final String TITLE_ELEMENT_NAME = "title";
	private static final String CONTENT_ELEMENT_NAME = "content";

	private static final String PROJECT_ELEMENT_NAME = "project";
	private static final String ALIAS_ELEMENT_NAME = "alias";
	private static final String LINK_ELEMENT_NAME = "link";
	private static final String REL_ATTR_NAME = "rel";
	private static final String HREF_ATTR_NAME = "href";
	private static final String NEXT_ATTR_VALUE = "next";
	/**
	 * Upper bound on failed tries for a write that keeps getting HTTP 412; the 20th failure is
	 * rethrown.
	 */
	private static final int MAX_412_ATTEMPTS = 20;

	/**
	 * Separate from AbstractRQMResource.xPathToolbox; it binds qm, dc and atom, which covers the
	 * atom: paths declared in RQMService.
	 */
	protected static final XPathToolbox xPathToolset;
	static {
		XPathContext xPathContext = new XPathContext();
		xPathContext.addNamespace(RQMResource.QUALITY_MANAGER.getPrefix(), RQMResource.QUALITY_MANAGER.getUri());
		xPathContext.addNamespace(RQMResource.DUBLIN_CORE.getPrefix(), RQMResource.DUBLIN_CORE.getUri());
		xPathContext.addNamespace(RQMResource.ATOM.getPrefix(), RQMResource.ATOM.getUri());
		xPathToolset = new XPathToolbox(xPathContext);
	}

	/**
	 * Holds the clone made in the constructor; updateProjectAlias stores the found alias in it,
	 * and getConnectionDetails hands out further clones.
	 */
	protected final RQMConnection connectionDetails;

	protected final URI rootURI;

	protected final URI integrationServiceURI;
	protected final URI resourcesURI;
	protected final URI newUUIDURI;
	/**
	 * Null until updateProjectAlias finds an alias, then resourcesURI plus the alias and a
	 * trailing slash.
	 */
	protected URI projectURI;
	protected final URI authURI;

	private final RQMHttpClient httpClient;
	/**
	 * Builds the W3C DOM documents for readAll's entries; the XOM builders from newBuilder serve
	 * read, the readAll feed and updateProjectAlias.
	 */
	private final DocumentBuilderFactory docBuilderFactory;

	public RemoteRQMService(RQMConnection connectionDetails)
	{
		assert connectionDetails != null;
		this.connectionDetails = connectionDetails.clone();
		// Validation runs before any URI is derived from the URL.
		this.connectionDetails.validate();
		String rootURL = connectionDetails.getUrl();
		if (!rootURL.endsWith("/")) {
			rootURL += '/';
		}
		rootURI = URI.create(rootURL);

		// Each of these resolves a relative path against a slash-ended base, e.g. "resources/"
		// becomes <root>secure/service/.../resources/.
		integrationServiceURI = this.rootURI.resolve(INTEGRATION_SERVICE);
		resourcesURI = this.integrationServiceURI.resolve(RESOURCES_PATH);
		newUUIDURI = this.integrationServiceURI.resolve(NEW_IDENTIFIER);
		authURI = this.rootURI.resolve("j_security_check");

		this.httpClient = new RQMHttpClient(connectionDetails);
		docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Without this the DOM parser ignores namespaces, and the entry documents' elements would
		// carry no namespace URI.
		docBuilderFactory.setNamespaceAware(true);
		// Server responses must not pull in external entities
		try {
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// A parser that rejects these features still works; the failure is only logged and
			// construction continues.
			logger.log(Level.WARNING, e, "Could not disable external entities");
		}
	}

	/**
	 * Builds a new SAX reader and XOM Builder on each call. The two entity features must be
	 * accepted or the SAXException propagates to the caller, while the DTD-loading feature is
	 * parser-specific and its rejection is only logged.
	 */
	private static Builder newBuilder() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.log(Level.DEBUG, e, "Could not disable loading of external DTDs");
		}
		return new Builder(reader);
	}

	@Override
	public void startNewSession() {
		httpClient.startNewSession();
	}

	@Override
	public URI getRootURI() {
		return rootURI;
	}

	@Override
	public RQMConnection getConnectionDetails() {
		// Hands out a clone rather than the object this service holds.
		return connectionDetails.clone();
	}

	@Override
	public String createIdentifier() throws RQMServiceException {
		String identifier;
		try {
			// The response body is taken as the identifier as is; a null body is reported as a
			// missing identifier.
			identifier = httpClient.get(newUUIDURI.toString());
		} catch (IOException|ParseException| URISyntaxException ex) {
			throw new RQMServiceException("Failed to create identifier", ex);
		}

		if (identifier == null)
			throw new RQMServiceException("No identifier returned");
		return identifier;
	}

	/**
	 * Reports the outcome of a GET on the root URL as a status instead of throwing for expected
	 * failures. A body containing "net.jazz" means OK, while a null body or any other body means
	 * NOT_JAZZ.
	 */
	@Override
	public ConnectionStatus testConnection() {
		try {
			String result = httpClient.get(this.rootURI.toString());
			if (result == null) {
				return ConnectionStatus.NOT_JAZZ;
			}

			// An empty body fails the length check and falls through to NOT_JAZZ.
			if (result.length() != 0 && result.contains("net.jazz")) {
				return ConnectionStatus.OK;
			}
			return ConnectionStatus.NOT_JAZZ;
		}catch (UnknownHostException e) {
			return ConnectionStatus.UNKNOWN_HOSTNAME;
		} catch (SocketException e) {
			logger.log(Level.DEBUG, e, "Connection failed:" + e.getMessage());
			return ConnectionStatus.CONNECT_FAILED;
		} catch (RQMServiceAuthException e) {
			logger.log(Level.DEBUG, e, "Login failed:" + e.getMessage());
			return ConnectionStatus.LOGIN_FAILED;
		} catch (RQMServiceHTTPException e) {
			// Any unexpected HTTP status on the root URL is reported as an invalid URL.
			return ConnectionStatus.INVALID_URL;
		} catch (RQMServiceException e) {
			e.printStackTrace();
			// The remaining failures are not mapped to a status: they are printed and rethrown
			// unchecked, with the exception's simple class name in the message.
			throw new IllegalStateException("rqm service exception: " + e.getClass().getSimpleName(), e);
		} catch (ConnectTimeoutException e) {
			return ConnectionStatus.TIMEOUT;
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException("other io exception: " + e.getClass().getSimpleName(), e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("other exception: " + e.getClass().getSimpleName(), e);
		}
	}

	/**
	 * Follows the feed's next links page by page and merges every page's title-to-alias pairs into
	 * one map, then looks up the configured project name. Returns null, leaving projectURI and the
	 * stored alias unchanged, when no entry matches.
	 */
	@Override
	public String updateProjectAlias() throws RQMServiceException {
		Document doc;

		// When two entries share a title, the one read last wins because put overwrites the
		// earlier alias.
		Map<String, String> projectToAliasMap = new HashMap<String, String>();
		String uri = this.integrationServiceURI.resolve(PROJECTS_PATH).toString();
		do {
			String result;
			try {
				result = httpClient.get(uri);

				if (result == null) {
					// This exception is outside the catch list below, so it escapes unchecked
					// rather than as RQMServiceException.
					throw new IllegalArgumentException("Result of get was null");
				}
			} catch (IOException | ParseException | URISyntaxException ex) {
				throw new RQMServiceException(ex);
			}
			try {
				Builder parser = newBuilder();
				doc = parser.build(result, null);
				projectToAliasMap = appendToAliasMap(projectToAliasMap, doc);
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Parsing:\n" + result);
				throw new RQMRuntimeException("Failed to parse response", ex);
			}
		} while ((uri = getNextProjectPage(doc)) != null);

		final String alias = projectToAliasMap.get(connectionDetails.getProject());
		if (alias == null) {
			return null;
		}

		connectionDetails.setProjectAlias(alias);
		// Trailing slash so that resource paths resolve beneath the alias: alias "P1" gives
		// .../resources/P1/, and path "testcase" then gives .../resources/P1/testcase.
		projectURI = resourcesURI.resolve(alias + '/');

		return alias;
	}

	/**
	 * Returns the href of the first atom:link child of the root whose rel is "next" and that has
	 * an href, or null when there is none, which ends paging.
	 */
	private String getNextProjectPage(Document doc) {
		String url = null;
		Element root = doc.getRootElement();
		Elements es = root.getChildElements(LINK_ELEMENT_NAME, RQMResource.ATOM.getUri());
		if (es != null && es.size() > 0)
		{
			for (int k = 0; k < es.size(); k++)
			{
				Element e = es.get(k);
				String rel = e.getAttributeValue(REL_ATTR_NAME);
				if (rel != null && rel.equals(NEXT_ATTR_VALUE)) {
					String href = e.getAttributeValue(HREF_ATTR_NAME);
					if (null != href) {
						url = href;
						break;
					}
				}
			}
		}
		return url;
	}

	/**
	 * Expects each atom:entry to hold an atom:title with the project name and
	 * atom:content/alm:project/alm:alias with its alias. Entries missing any part are skipped, and
	 * only the first element of each kind counts. It adds to the given map and returns that same
	 * map.
	 */
	private Map<String, String> appendToAliasMap(Map<String, String> projectToAliasMap, Document doc) {
		Element root = doc.getRootElement();
		Elements es = root.getChildElements(ENTRY_ELEMENT_NAME, RQMResource.ATOM.getUri());
		if (es != null && es.size() > 0)
		{
			for (int k = 0; k < es.size(); k++)
			{
				Element e = es.get(k);
				Elements titles = e.getChildElements(TITLE_ELEMENT_NAME, RQMResource.ATOM.getUri());
				if (titles != null && titles.size() > 0)
				{
					// getValue returns the element's full text, so whitespace around the name
					// stays in the key and must match getProject exactly.
					String project = titles.get(0).getValue();	// Project name
					if (project != null)
					{
						Elements contents = e.getChildElements(CONTENT_ELEMENT_NAME, RQMResource.ATOM.getUri());
						if (contents != null && contents.size() > 0)
						{
							Element content = contents.get(0);
							Elements projects = content.getChildElements(PROJECT_ELEMENT_NAME, AbstractRQMResource.ALM_QM_NAMESPACE
									.getUri());
							if (projects != null && projects.size() > 0)
							{
								Element projectElement = projects.get(0);
								Elements aliases = projectElement.getChildElements(ALIAS_ELEMENT_NAME,
										AbstractRQMResource.ALM_QM_NAMESPACE.getUri());
								if (aliases != null && aliases.size() > 0)
								{
									Element aliasElement = aliases.get(0);
									String alias = aliasElement.getValue();
									projectToAliasMap.put(project, alias);
								}
							}
						}
					}
				}
			}
		}
		return projectToAliasMap;
	}

	/**
	 * Serialises the resource into memory first, so a failing writeData stops the call before any
	 * request is sent. onSaved runs only after the server accepted the request.
	 */
	@Override
	public String write(RQMResource resource) throws RQMServiceException {
		String uri;
		if (resource.isCustomPathRequired()) {
			// Custom paths resolve against the root. Other paths need projectURI, which is null
			// before updateProjectAlias finds an alias, so a write at that point throws
			// NullPointerException here.
			uri = rootURI.resolve(resource.getPath()).toString();
		}
		else {
			uri = projectURI.resolve(resource.getPath()).toString();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String result = null;
		try {
			resource.writeData(baos);
		} catch (IOException ex) {
			throw new RQMServiceException("Failed to serialize xml", ex);
		}

		try {
			result = write(resource, uri, baos.toByteArray(), result);
			resource.onSaved();
		} catch (RQMServiceException ex)
		{
			// Service exceptions, including the last 412, pass through unchanged; anything else,
			// parse, URI or runtime errors included, is wrapped with the target URI as the
			// message.
			throw ex;
		} catch (Exception ex) {
			throw new RQMServiceException(uri, ex);
		}
		return result;
	}

	/**
	 * Sends the bytes, POST for NEW and PUT for EXISTS, and retries only on HTTP 412. A fresh
	 * stream over the same array is made for each try, so every try reads the body from its start.
	 */
	private String write(RQMResource resource, String uri, byte[] bytes, String result) throws IOException,
			RQMServiceException, ParseException, URISyntaxException {
		int failedAttempts = 0;
		do {
			try {
				InputStream in = new ByteArrayInputStream(bytes);
				switch(resource.getState()) {
				case NEW:
					result = httpClient.post(uri, in, resource.getCustomHeaderValues());
					break;
				case EXISTS:
					result = httpClient.put(uri, in, resource.getCustomHeaderValues());
					break;
				default:
					throw new IllegalStateException(String.valueOf(resource.getState()));
				}
				return result;
			} catch (RQMServiceHTTPException ex) {
				// Catch 412 Error. Try again
				if (ex.getHttpStatusCode() != 412)
				{
					throw ex;
				}
				failedAttempts += 1;
				if (failedAttempts >= MAX_412_ATTEMPTS) {
					throw ex;
				}
				logger.log(Level.INFO, "412 Error. Trying again with same parameter. failedAttempts: " + failedAttempts);
				try {
					// The delay is max(attempts*10, 100) ms: 100 ms after tries 1 to 10, then 110
					// ms after the 11th, rising to 190 ms after the 19th; the 20th 412 is rethrown
					// without sleeping.
					Thread.sleep(Math.max(failedAttempts * 10, 100));
				} catch (InterruptedException ex1) {
					// An interrupt ends the retries and rethrows the 412 exception.
					throw ex;
				}
			}
		} while (true);
	}

	/**
	 * Builds <projectURI><resourceType> and adds "/" and the key when a key is given: type
	 * "testcase" with key "42" gives .../resources/P1/testcase/42. With a null key, the type's URI
	 * itself is fetched.
	 */
	@Override
	public Document read(String resourceType, String resourceKey) throws RQMServiceException {
		URI resolved = projectURI.resolve(resourceType);
		String uri = resolved.toString();
		if (resourceKey != null) {
			resolved = projectURI.resolve(resourceType);
			uri = resolved.toString();
			if (!uri.endsWith("/")) {
				uri += '/';
			}
			uri += resourceKey;
		}

		String result;
		try {
			result = httpClient.get(uri);

			if (result == null) {
				// As in updateProjectAlias, this exception is outside the catch list and
				// propagates unchecked.
				throw new IllegalArgumentException("Result of get was null");
			}
		} catch (IOException | ParseException | URISyntaxException ioe) {
			throw new RQMServiceException(ioe);
		}

		try {
			Builder parser = newBuilder();
			Document doc = parser.build(result, null);

			return doc;
		} catch (Exception ex) {
			// Parse failures surface unchecked, unlike fetch failures, which become
			// RQMServiceException.
			throw new RQMRuntimeException("Failed to parse response", ex);
		}
	}

	/**
	 * Fetches and parses the feed before returning, so feed errors are thrown here as
	 * RQMServiceException. The per-entry GET and parse happen in convert, where errors surface as
	 * RQMRuntimeException.
	 */
	@Override
	public Iterator<org.w3c.dom.Document> readAll(String resourceType) throws RQMServiceException {
		URI resolved = projectURI.resolve(resourceType);

		String result;
		try {
			result = httpClient.get(resolved.toString());
		} catch (IOException | ParseException | URISyntaxException ioe) {
			throw new RQMServiceException(ioe);
		}

		Document feed;
		try {
			Builder parser = newBuilder();
			feed = parser.build(result, null);
		}
		catch (Exception ex) {
			throw new RQMServiceException("Parsing atom feed", ex);
		}

		Iterable<Node> entries = xPathToolset.getAll(feed, ATOM_ENTRY_XPATH);

		return new ConversionIterator<Node, org.w3c.dom.Document>(entries.iterator()) {
			@Override
			protected org.w3c.dom.Document convert(Node node) {
				// The entry's atom:id value is used directly as the request URL, so each id must
				// be a full, fetchable URI.
				Node id = xPathToolset.getSingle(node, ATOM_ID_XPATH);
				if (id == null) {
					throw new RQMRuntimeException("Could not find atom entry id");
				}

				org.w3c.dom.Document doc;
				String uri = id.getValue();
				String documentString;
				try {
					documentString = httpClient.get(uri);
					if (documentString == null) {
						throw new IllegalArgumentException("Inputstream was null");
					}
				} catch (Exception ex) {
					// Wraps any fetch failure with the entry URL as the message; the null-body
					// check above lands here too.
					throw new RQMRuntimeException(uri, ex);
				}

				try 	{
					// A new DocumentBuilder is made for each entry from the shared,
					// namespace-aware factory.
					DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
					doc = docBuilder.parse(new InputSource(new StringReader(documentString)));
				} catch (Exception ex) {
					throw new RQMRuntimeException("Failed to parse response", ex);
				}

				return doc;
			}
		};
	}

}
