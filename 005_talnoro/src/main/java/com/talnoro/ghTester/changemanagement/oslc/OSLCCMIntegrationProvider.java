/*
 * Connects the tool to OSLC change-management servers: it creates, loads and saves integration
 * records and builds their Swing presenter and views, failing with IllegalArgumentException on a
 * null or wrong-typed argument. Discovery runs in a fixed order. getServiceProviders first reads
 * the root services document to find the catalog URL, then reads the catalog into provider
 * entries, and getCreationDialogs later fetches one provider's services URL to list its creation
 * dialogs. Every fetch builds its own HTTP client and goes through performGet, which sends Basic
 * credentials up front and falls back to a form login when the server asks for one. Credentials
 * are kept in WorkspacePreferences under keys built from the integration's UUID, with the password
 * encrypted.
 */
package com.talnoro.ghTester.changemanagement.oslc;

import com.talnoro.cm.oslc.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.ghTester.changemanagement.CMIntegration;
import com.talnoro.ghTester.changemanagement.CMIntegrationDetailsPresenter;
import com.talnoro.ghTester.changemanagement.CMIntegrationException;
import com.talnoro.ghTester.changemanagement.CMIntegrationProvider;
import com.talnoro.ghTester.changemanagement.oslc.swing.OSLCCMIntegrationDetailsView;
import com.talnoro.ghTester.changemanagement.oslc.swing.OSLCCreationView;
import com.talnoro.ghTester.changemanagement.swing.AbstractIntegrationSpecificCreationView;
import com.talnoro.ghTester.changemanagement.swing.CMIntegrationDetailsView;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.talnoro.utils.xml.XMLUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An <code>CMIntegrationProvider</code> for OSLC families of products.
 */
public class OSLCCMIntegrationProvider implements CMIntegrationProvider {

	/**
	 * Id of this integration
	 */
	public static final String                ID                                     = "com.talnoro.ghTester.changemanagement.oslc.OSLCChangeManagementIntegrationProvider";
	private static final Logger               logger                                 = Logger                              .getLogger(OSLCCMIntegrationProvider.class.getName());
	private static final String               ACCEPT                                 = "Accept";
	private static final String               APPLICATION_X_WWW_FORM_URLENCODED      = "application/x-www-form-urlencoded";
	private static final String               APPLICATION_XML                        = "application/xml";
	private static final String               AUTHFAILED                             = "authfailed";
	private static final String               AUTHREQUIRED                           = "authrequired";
	private static final String               CONTENT_TYPE                           = "Content-Type";
	private static final String               CREATION_DIALOG_IN_SERVICE_DOCUMENT_PATH = "/oslc_cm:ServiceDescriptor/oslc_cm:changeRequests/oslc_cm:creationDialog";
	private static final String               DEFAULT_ATTRIBUTE                      = "default";
	/**
	 * Key identifier passed to Password.getEncryptedPassword each time a password is saved; the
	 * load path reads it back with new Password(encrypted) and names no key.
	 */
	private static final String               ENCRYPTION_ALGORITHM_KEY               = "com.talnoro.1";
	private static final String               JAZZ_AUTH                              = "/j_security_check";
	/**
	 * Positional form body: %1$s takes the username and %2$s the password, both URL-encoded by
	 * encodeQueryValue before they are inserted.
	 */
	private static final String               JAZZ_AUTH_FORM                         = "j_username=%1$s&j_password=%2$s";
	private static final String               LOCATION                               = "Location";
	private static final String               NAME_ATTRIBUTE                         = "name";
	private static final String               PASSWORD_PROPERTY                      = "oslc_password";
	private static final String               ROOT_SERVICES_DOCUMENT_URI_ATTRIBUTE   = "rootServicesDocumentURI";
	private static final String               SERVICE_PROVIDER_ENTRY_PATH            = "/oslc_disc:ServiceProviderCatalog/oslc_disc:entry";
	private static final String               USERNAME_PROPERTY                      = "oslc_username";
	private static final String               UUID_ATTRIBUTE                         = "uuid";
	private static final String               VALUE_ATTRIBUTE                        = "value";
	/**
	 * Response header that drives the form-login path: the value AUTHREQUIRED starts a login POST,
	 * and the value AUTHFAILED on that POST's reply counts as rejected credentials.
	 */
	private static final String               X_COM_IBM_TEAM_REPOSITORY_WEB_AUTH_MSG = "X-com-ibm-team-repository-web-auth-msg";

	/**
	 * Shared by all three parse methods; each parse asks it for a new DocumentBuilder. It must
	 * stay namespace-aware, because the XPath prefixes and the getNamedItemNS lookup in
	 * parseServiceCatalog match on namespace URIs.
	 */
	private final DocumentBuilderFactory         docBuilderFactory;
	/**
	 * Used with find(), not matches(), so the digits may sit anywhere in the hint; "600px" and
	 * "w:600px;" both yield 600.
	 */
	private final Pattern                        pixelSizePattern                       = Pattern.compile("([0-9]+)px");
	/**
	 * 301, 302, 303 and 307; a login reply with one of these codes has its Location header used as
	 * the address for the follow-up GET.
	 */
	private final Set<Integer>                   redirectStatusCodes                    = new HashSet<>(Arrays.asList(HttpStatus.SC_MOVED_PERMANENTLY, HttpStatus.SC_MOVED_TEMPORARILY, HttpStatus.SC_SEE_OTHER, HttpStatus.SC_TEMPORARY_REDIRECT));

	/**
	 * Sets up the factory once for the lifetime of the provider. An unsupported feature throws
	 * during setup; it is logged, and the remaining features plus the XInclude and
	 * entity-expansion settings are still applied.
	 */
	public OSLCCMIntegrationProvider() {
		docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);
		// Keep documents fetched from the server from pulling in external entities
		try {
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException parserConfigurationException) {
			logger.log(Level.WARNING, "Unable to disable external entities on the XML parser", parserConfigurationException);
		}
		docBuilderFactory.setXIncludeAware(false);
		docBuilderFactory.setExpandEntityReferences(false);
	}

	@Override
	public CMIntegration createNewIntegration() {
		// The new UUID takes the wall-clock milliseconds as its high 64 bits and System.nanoTime()
		// as its low 64 bits. This UUID later keys the stored username and password.
		return new OSLCCMIntegration(this, new UUID(System.currentTimeMillis(), System.nanoTime()));
	}

	@Override
	public CMIntegrationDetailsPresenter createPresenterForIntegrationDetails(final CMIntegration integration) {
		// A null argument fails the instanceof test on its own, so both null and a foreign
		// CMIntegration subtype reach the logged IllegalArgumentException.
		if (integration != null && integration instanceof OSLCCMIntegration) {
			return new OSLCCMIntegrationPresenter((OSLCCMIntegration) integration);
		} else {
			logger.log(Level.WARNING, "OSLCCMIntegrationProvider was asked to create a CMIntegrationDetailsPresenter, but was provided with a CMIntegration that was either null or of an inappropriate sub-type: " + (integration == null ? null : integration.getClass().getName()));
			throw new IllegalArgumentException(GHMessages.OSLCCMIntegrationProvider_CMIMustBeSubtypeException1 + OSLCCMIntegration.class.getName());
		}
	}

	@Override
	public AbstractIntegrationSpecificCreationView createSwingCreationView(final JDialog hostDialog, final CMIntegration integration, final String workItemTitle, final String workItemDescription) {
		// Title and description are passed through unchanged to seed the OSLC creation form.
		if (integration != null && integration instanceof OSLCCMIntegration) {
			return new OSLCCreationView(hostDialog, (OSLCCMIntegration) integration, workItemTitle, workItemDescription );
		} else {
			logger.log(Level.WARNING, "OSLCCMIntegrationProvider was asked to create a AbstractIntegrationSpecificCreationView, but was provided with a CMIntegration that was either null or of an inappropriate sub-type: " + (integration == null ? null : integration.getClass().getName()));
			throw new IllegalArgumentException(GHMessages.OSLCCMIntegrationProvider_requireCMIType1);
		}
	}

	@Override
	public CMIntegrationDetailsView createSwingDetailsView(final CMIntegrationDetailsPresenter presenter) {
		// Only presenters built by createPresenterForIntegrationDetails have the OSLC presenter
		// type this view requires.
		if (presenter != null && presenter instanceof OSLCCMIntegrationPresenter) {
			return new OSLCCMIntegrationDetailsView((OSLCCMIntegrationPresenter) presenter);
		} else {
			logger.log(Level.WARNING, "OSLCCMIntegrationProvider was asked to create a CMIntegrationDetailsView, but was provided with a CMIntegrationDetailsPresenter that was either null or of an inappropriate sub-type: " + (presenter == null ? null : presenter.getClass().getName()));
			throw new IllegalArgumentException(GHMessages.OSLCCMIntegrationProvider_requireCMIType2);
		}
	}

	/**
	 * Fetches a service provider's services document, as found by getServiceProviders, and returns
	 * one entry per creation dialog it declares. The list is empty when the response has no body
	 * or the document declares no dialogs. A non-200 status, a failed login or an I/O error
	 * becomes a CMIntegrationException.
	 */
	List<OSLCCMCreationDialogDetails> getCreationDialogs(OSLCCMIntegration integration, OSLCCMServiceProviderDetails serviceProviderDetails) throws CMIntegrationException {
		List<OSLCCMCreationDialogDetails> creationDialogDetailList = new ArrayList<>();

		// A fresh client is built per call, with credentials scoped to this URI's host and port,
		// and closed by try-with-resources along with the response.
		HttpGet method = new HttpGet(serviceProviderDetails.getServicesURL());

		try (CloseableHttpClient client = createClient(integration, method.getURI())) {
			try (CloseableHttpResponse resultingMethod = performGet(method, client, integration)) {
				// The body of a failed reply is drained before throwing so its connection can be
				// released when the response closes.
				if (resultingMethod.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					String message = MessageFormat.format(GHMessages.OSLCCMIntegrationProvider_requestRetrieveOSLCCMDetails, resultingMethod.getStatusLine().toString(), method.getURI());
					logger.log(Level.WARNING, message);
					EntityUtils.consumeQuietly(resultingMethod.getEntity());
					throw new CMIntegrationException(message);
				}
				// EntityUtils.toByteArray returns null when the response carries no entity, which
				// leaves the list empty instead of failing.
				byte[] body = EntityUtils.toByteArray(resultingMethod.getEntity());
				if (body != null) {
					parseDetails(XMLUtils.createInputSource(body), creationDialogDetailList);
                }
			}
		} catch (IOException ioException) {
			// Covers I/O failures while sending, reading the body, parsing, or closing the client
			// or response. The exception message is appended to the localized prefix.
			logger.log(Level.WARNING, "Caught an IOException whilst retrieving OSLCCMCreationDialogDetails", ioException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_CMServiceCommunicationProblemException + ioException.getMessage(), ioException);
		}
		return creationDialogDetailList;
	}

	/**
	 * Parses the services document and appends one OSLCCMCreationDialogDetails per creationDialog
	 * element found at CREATION_DIALOG_IN_SERVICE_DOCUMENT_PATH. XPath, parser-setup and XML
	 * syntax failures are logged and wrapped in CMIntegrationException; IOException is left for
	 * the caller to wrap.
	 */
	private void parseDetails(final InputSource source, final List<OSLCCMCreationDialogDetails> detailList) throws CMIntegrationException, IOException {
		try {
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(source);

			XPath xpath = XPathFactory.newInstance().newXPath();
			xpath.setNamespaceContext(OSLCCMNamespaceContext.INSTANCE);

			NodeList creationDialogNodes = null;
			// The namespace context set above must define every prefix used here (oslc_cm, dc), or
			// evaluation fails with XPathExpressionException.
			creationDialogNodes = (NodeList) xpath.evaluate(CREATION_DIALOG_IN_SERVICE_DOCUMENT_PATH, doc, XPathConstants.NODESET);

			for (int i = 0; i < creationDialogNodes.getLength(); i++) {
				Node creationDialogNode = creationDialogNodes.item(i);

				// STRING evaluation yields the empty string, not null, when dc:title or
				// oslc_cm:url is absent, so entries can carry blank titles or URLs.
				String title = (String) xpath.evaluate("dc:title/text()", creationDialogNode, XPathConstants.STRING);
				String dialogUrl = (String) xpath.evaluate("oslc_cm:url", creationDialogNode, XPathConstants.STRING);
				
				// Size hints fall back to 750x520 when missing or not given in pixels
				String hintWidth = (String) xpath.evaluate("@oslc_cm:hintWidth", creationDialogNode, XPathConstants.STRING);
				String hintHeight = (String) xpath.evaluate("@oslc_cm:hintHeight", creationDialogNode, XPathConstants.STRING);
				// Example: hintWidth "600px" gives 600, while "50%" or a missing attribute
				// (evaluated as "") has no match and falls back to 750.
				Matcher widthMatcher = pixelSizePattern.matcher(hintWidth);
				boolean widthMatchFound = widthMatcher.find();				
				Matcher heightMatcher = pixelSizePattern.matcher(hintHeight);
				boolean heightMatchFound = heightMatcher.find();			
				
				String widthString = widthMatchFound ? widthMatcher.group(1) : "750";
				// The digit run is parsed as an int; a run too large for int makes
				// Integer.parseInt throw NumberFormatException, which none of the catches below
				// handle.
				int hintWidthInPixels = Integer.parseInt(widthString);
				
				String heightString = heightMatchFound ? heightMatcher.group(1) : "520";
				int hintHeightInPixels = Integer.parseInt(heightString);

				detailList.add(new OSLCCMCreationDialogDetails(title, dialogUrl, hintWidthInPixels, hintHeightInPixels));
			}
		} catch (XPathExpressionException xPathExpressionException) {
			logger.log(Level.WARNING, "Caught an XPathExpressionException whilst retrieving OSLCCMCreationDialogDetails", xPathExpressionException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_DetermineOSLCCMProblemException1, xPathExpressionException);
		} catch (ParserConfigurationException parserConfigurationException) {
			logger.log(Level.WARNING, "Caught an ParserConfigurationException whilst retrieving OSLCCMCreationDialogDetails", parserConfigurationException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_DetermineOSLCCMProblemException2, parserConfigurationException);
		} catch (SAXException saxException) {
			logger.log(Level.WARNING, "Caught an SAXException whilst retrieving OSLCCMCreationDialogDetails", saxException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_DetermineOSLCCMProblemException3, saxException);
		}
	}

	/**
	 * The ID of this provider
	 */
	public String getId() {
		return ID;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return GHMessages.OSLCCMIntegrationProvider_OSLCCMIProvider;
	}

	/**
	 * Resolves the service catalog from the root services document, fetches it, and returns one
	 * entry per listed provider. The list is empty if the catalog response has no body or lists no
	 * providers. Each remote step can fail with CMIntegrationException.
	 */
	List<OSLCCMServiceProviderDetails> getServiceProviders(OSLCCMIntegration integration) throws CMIntegrationException {
		List<OSLCCMServiceProviderDetails> serviceProviders = new ArrayList<>();

		// getServiceCatalogLocation makes its own request first and throws if no catalog location
		// can be found, so this GET always targets a non-null address.
		HttpGet method = new HttpGet(getServiceCatalogLocation(integration));

		try (CloseableHttpClient client = createClient(integration, method.getURI())) {
			try (CloseableHttpResponse resultingMethod = performGet(method, client, integration)) {
				if (resultingMethod.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					String message = MessageFormat.format(GHMessages.OSLCCMIntegrationProvider_requestRetrieveOSLCCMServiceProvider, resultingMethod.getStatusLine().toString(), method.getURI());
					logger.log(Level.WARNING, message);
					EntityUtils.consumeQuietly(resultingMethod.getEntity());
					throw new CMIntegrationException(message);
				}
				byte[] body = EntityUtils.toByteArray(resultingMethod.getEntity());
				if (body != null) {
	                parseServiceProviders(serviceProviders, XMLUtils.createInputSource(body));
                }
			}
		} catch (IOException ioException) {
			logger.log(Level.WARNING, "Caught an IOException whilst retrieving OSLCCMServiceProviderDetails", ioException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_CMServiceCommunicationProblemException2 + ioException.getMessage(), ioException);
		}

		return serviceProviders;
	}
	
	/**
	 * Reads each oslc_disc:ServiceProvider under a catalog entry into a title and a services URL.
	 * Errors are wrapped in the same way as in parseDetails, with different message keys.
	 */
	private void parseServiceProviders(List<OSLCCMServiceProviderDetails> serviceProviders, InputSource source) throws IOException, CMIntegrationException {
		try {			
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(source);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			xpath.setNamespaceContext(OSLCCMNamespaceContext.INSTANCE);			

			NodeList serviceProviderNodes = (NodeList) xpath.evaluate(SERVICE_PROVIDER_ENTRY_PATH + "/oslc_disc:ServiceProvider", doc, XPathConstants.NODESET);
			
			for (int i = 0; i < serviceProviderNodes.getLength(); i++) {
				Node serviceProviderNode = serviceProviderNodes.item(i);
				
				// Here dc:title is taken as the whole element's string value, whereas parseDetails
				// reads dc:title/text(). The services URL comes from the rdf:resource attribute of
				// oslc_disc:services, and either value is "" when missing.
				String title = (String) xpath.evaluate("dc:title", serviceProviderNode, XPathConstants.STRING);
				String servicesURL = (String) xpath.evaluate("oslc_disc:services/@rdf:resource", serviceProviderNode, XPathConstants.STRING);
				
				serviceProviders.add(new OSLCCMServiceProviderDetails(title, servicesURL));
			}
		} catch (XPathExpressionException xPathExpressionException) {
			logger.log(Level.WARNING, "Caught an XPathExpressionException whilst retrieving OSLCCMServiceProviderDetails", xPathExpressionException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_DetermineOSLCCMProblemException4, xPathExpressionException);
		} catch (ParserConfigurationException parserConfigurationException) {
			logger.log(Level.WARNING, "Caught an ParserConfigurationException whilst retrieving OSLCCMServiceProviderDetails", parserConfigurationException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_DetermineOSLCCMProblemException5, parserConfigurationException);
		} catch (SAXException saxException) {
			logger.log(Level.WARNING, "Caught an SAXException whilst retrieving OSLCCMServiceProviderDetails", saxException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_DetermineOSLCCMProblemException6, saxException);
		}
	}

	@Override
	public OSLCCMIntegration loadIntegrationFrom(final Config config) {
		// Reverses saveIntegrationTo: attributes uuid and default, plus child elements name and
		// rootServicesDocumentURI that each hold a value attribute.
		final Boolean isDefault = config.getBoolean(DEFAULT_ATTRIBUTE, false);

		final String uuidString = config.getString(UUID_ATTRIBUTE);

		final Config nameConfig = config.getChild(NAME_ATTRIBUTE);
		final Config rootServicesDocumentConfig = config.getChild(ROOT_SERVICES_DOCUMENT_URI_ATTRIBUTE);

		// UUID.fromString throws if the uuid attribute is missing or malformed, so a config
		// without a valid UUID cannot be loaded.
		final OSLCCMIntegration integration = new OSLCCMIntegration(this, UUID.fromString(uuidString));
		integration.setDefault(isDefault);
		integration.setName(extractTextValueFromConfig(nameConfig));
		integration.setRootServicesDocumentURI(extractTextValueFromConfig(rootServicesDocumentConfig));

		// Load authentication details from WorkspacePreferences
		integration.setUsername(WorkspacePreferences.getInstance().getPreference(USERNAME_PROPERTY + "." + uuidString));
		// Example: UUID "abc" is read from the preference keys "oslc_username.abc" and
		// "oslc_password.abc". An empty or absent stored password gives a null password via
		// decryptPassword.
		integration.setPassword(decryptPassword(WorkspacePreferences.getInstance().getPreference(PASSWORD_PROPERTY + "." + uuidString)));
		return integration;
	}

	@Override
	public void saveIntegrationTo(final CMIntegration integration, final Config config) {
		// A null integration also fails this instanceof check and is rejected with the same
		// exception.
		if (!(integration instanceof OSLCCMIntegration)) {
			throw new IllegalArgumentException(GHMessages.OSLCCMIntegrationProvider_CMIMustBeSubtypeException2 + OSLCCMIntegration.class.getName());
		}
		
		final OSLCCMIntegration oslcIntegration = (OSLCCMIntegration) integration;
		final String uuidString = oslcIntegration.getUUID().toString();

		config.set(UUID_ATTRIBUTE, uuidString);
		config.set(DEFAULT_ATTRIBUTE, oslcIntegration.isDefault());

		// Each save adds new name and rootServicesDocumentURI children to the given config;
		// loadIntegrationFrom later reads them back through getChild.
		final Config nameConfig = config.createNew(NAME_ATTRIBUTE);
		nameConfig.set(VALUE_ATTRIBUTE, oslcIntegration.getName());
		config.addChild(nameConfig);

		final Config rootServicesDocumentConfig = config.createNew(ROOT_SERVICES_DOCUMENT_URI_ATTRIBUTE);
		rootServicesDocumentConfig.set(VALUE_ATTRIBUTE, oslcIntegration.getRootServicesDocumentURI());
		config.addChild(rootServicesDocumentConfig);

		// Save authentication details into WorkspacePreferences
		WorkspacePreferences.getInstance().setPreference(USERNAME_PROPERTY + "." + uuidString, oslcIntegration.getUsername());
		// Credentials go to WorkspacePreferences instead of the config, keyed by the same UUID
		// string that loadIntegrationFrom uses. A null or empty password is stored as null.
		WorkspacePreferences.getInstance().setPreference(PASSWORD_PROPERTY + "." + uuidString, encryptPassword(oslcIntegration.getPassword()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return getName() + " [id=" + getId() + "]";
	}

	/**
	 * Turns a stored encrypted string back into clear text, returning null for null or empty
	 * input. When the stored value cannot be decoded, both exceptions are only logged and the
	 * result comes from the Password created before the try.
	 */
	private String decryptPassword(String encryptedPassword) {
		if (StringUtils.isEmpty(encryptedPassword)) {
			return null;
		}

		Password password = new Password();
		try {
			password = new Password(encryptedPassword);
		} catch (UnknownAlgorithmException unknownAlgorithmException) {
			logger.log(Level.WARNING, "Caught an UnknownAlgorithmException whilst decrypting password", unknownAlgorithmException);
		} catch (InvalidPasswordException invalidPasswordException) {
			logger.log(Level.WARNING, "Caught an InvalidPasswordException whilst decrypting password", invalidPasswordException);
		}

		return password.getPassword();
	}

	/**
	 * Encrypts a clear-text password for storage under ENCRYPTION_ALGORITHM_KEY. It returns null
	 * for null or empty input, and also when the key's algorithm is unknown, after logging.
	 */
	private String encryptPassword(String clearTextPassword) {
		if (StringUtils.isEmpty(clearTextPassword)) {
			return null;
		}

		try {
			final Password password = new Password();
			password.setPassword(clearTextPassword);
			return password.getEncryptedPassword(ENCRYPTION_ALGORITHM_KEY);
		} catch (UnknownAlgorithmException unknownAlgorithmException) {
			logger.log(Level.WARNING, "Caught an " + UnknownAlgorithmException.class.getSimpleName() + " whilst encrypting password, key=" + ENCRYPTION_ALGORITHM_KEY, unknownAlgorithmException);
		}

		return null;
	}

	private String extractTextValueFromConfig(final Config config) {
		// A missing child element yields null instead of an exception; a child without a value
		// attribute yields whatever Config.getString returns.
		return config == null ? null : config.getString(VALUE_ATTRIBUTE);
	}

	private String getServiceCatalogLocation(OSLCCMIntegration integration) throws CMIntegrationException {
		String serviceCatalogLocation = null;

		// The URL is built only to validate the string. A malformed root services URI fails here
		// with a message naming the integration, this provider and the bad URI, before any network
		// call.
		try {
			// check that the root services document is a URL
			new URL(integration.getRootServicesDocumentURI());
		} catch (MalformedURLException malformedURLException) {
			logger.log(Level.WARNING, "The root services document URI specified was malformed: " + integration.getRootServicesDocumentURI(), malformedURLException);
			throw new CMIntegrationException(MessageFormat.format(GHMessages.OSLCCMIntegrationProvider_malformedUrlException, integration.getName(), getName(), integration.getRootServicesDocumentURI()), malformedURLException);
		}

		// Fetches the root services document and extracts the cmServiceProviders resource from it.
		// The result is the catalog address used by getServiceProviders.
		HttpGet method = new HttpGet(integration.getRootServicesDocumentURI());
		try (CloseableHttpClient client = createClient(integration, method.getURI())) {
			try (CloseableHttpResponse resultingMethod = performGet(method, client, integration)) {

				if (resultingMethod.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					String message = MessageFormat.format(GHMessages.OSLCCMIntegrationProvider_notOkRequestRetrieveOSLCCMSCL, resultingMethod.getStatusLine().toString(), method.getURI());
					logger.log(Level.WARNING, message);
					EntityUtils.consumeQuietly(resultingMethod.getEntity());
					throw new CMIntegrationException(message);
				}

				byte[] body = EntityUtils.toByteArray(resultingMethod.getEntity());
				if (body != null) {
					InputSource source = XMLUtils.createInputSource(body);
					serviceCatalogLocation = parseServiceCatalog(serviceCatalogLocation, source, integration.getRootServicesDocumentURI());
				}
			}
		} catch (IOException ioException) {
			logger.log(Level.WARNING, "Caught an IOException whilst retrieving the OSLC CM ServiceCatalogLocation (from " + integration.getRootServicesDocumentURI() + ")", ioException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_CMServiceCommunicationProblemException3 + ioException.getMessage(), ioException);
		}

		// Reached when the reply had no body, or the document did not have exactly one
		// cmServiceProviders element with an rdf:resource attribute.
		if (serviceCatalogLocation == null) {
			logger.log(Level.WARNING, "Unable to determine the OSLC CM ServiceCatalogLocation (from " + integration.getRootServicesDocumentURI() + ")");
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_DetermineOSLCCMProblemException10);
		}

		return serviceCatalogLocation;
	}

	/**
	 * Returns the rdf:resource attribute of the single oslc_cm:cmServiceProviders element anywhere
	 * in the document; otherwise it returns the serviceCatalogLocation passed in, which the caller
	 * supplies as null. The location argument is used only in log messages.
	 */
	private String parseServiceCatalog(String serviceCatalogLocation, InputSource source, String location) throws IOException, CMIntegrationException {
		try {			
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(source);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			xpath.setNamespaceContext(OSLCCMNamespaceContext.INSTANCE);
	
			// The leading // searches the whole document, so the element may sit at any depth.
			NodeList serviceProvidersNodes = (NodeList) xpath.evaluate("//oslc_cm:cmServiceProviders", doc, XPathConstants.NODESET);
			// Zero matches, or more than one, leave the location unchanged instead of picking one.
			if (serviceProvidersNodes.getLength() == 1) {
				NamedNodeMap serviceProvidersNode = serviceProvidersNodes.item(0).getAttributes();
				// The attribute is matched by the RDF namespace URI and the local name "resource",
				// so any prefix bound to that URI works.
				Node serviceCatalogLocationNode = serviceProvidersNode.getNamedItemNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
				if (serviceCatalogLocationNode != null) {
					serviceCatalogLocation = serviceCatalogLocationNode.getNodeValue();
				}
			}
		} catch (XPathExpressionException xPathExpressionException) {
			logger.log(Level.WARNING, "Caught an XPathExpressionException whilst retrieving the OSLC CM ServiceCatalogLocation (from " + location + ")", xPathExpressionException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_DetermineOSLCCMProblemException7, xPathExpressionException);
		} catch (ParserConfigurationException parserConfigurationException) {
			logger.log(Level.WARNING, "Caught an ParserConfigurationException whilst retrieving the OSLC CM ServiceCatalogLocation (from " + location + ")", parserConfigurationException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_DetermineOSLCCMProblemException8, parserConfigurationException);
		} catch (SAXException saxException) {
			logger.log(Level.WARNING, "Caught an SAXException whilst retrieving the OSLC CM ServiceCatalogLocation (from " + location + ")", saxException);
			throw new CMIntegrationException(GHMessages.OSLCCMIntegrationProvider_DetermineOSLCCMProblemException9, saxException);
		}
		return serviceCatalogLocation;
	}
	
	/**
	 * Builds a client whose credentials answer challenges only from the given URI's host and port.
	 * A URI without an explicit port has port -1, which AuthScope treats as any port.
	 */
	private static CloseableHttpClient createClient(OSLCCMIntegration integration, URI connection){ 

		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(
				new AuthScope(connection.getHost(), connection.getPort()),
				new UsernamePasswordCredentials(integration.getUsername(), integration.getPassword()));
		
		// useSystemProperties makes the client honour JVM networking properties such as proxy
		// settings.
		HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties().setDefaultCredentialsProvider(credsProvider);
		
		return builder.build();
	}

	/**
	 * Returns a context that already holds a Basic scheme for the target host. With this context
	 * the client sends credentials on the first request instead of waiting for a 401 challenge.
	 */
	private static HttpContext createPreemptiveContext(URI uri){
		// Create AuthCache instance
		HttpClientContext localContext = HttpClientContext.create();
		AuthCache authCache = new BasicAuthCache();
		// Generate BASIC scheme object and add it to the local auth cache
		BasicScheme basicAuth = new BasicScheme();
		// The cache key is built from scheme, host and port. With port -1, HttpHost falls back to
		// the scheme's default port when it is matched.
		authCache.put(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), basicAuth);

		// Add AuthCache to the execution context
		localContext.setAuthCache(authCache);
		
		return localContext;
	}

	/**
	 * Runs a GET expecting XML and returns the response for the caller to check and close. A 401
	 * or 403 fails at once. When the reply carries the AUTHREQUIRED header, it posts the
	 * credentials as a form to getAuthUri. If the login reply redirects, the original reply is
	 * closed and a new GET to the redirect target is returned. Without a redirect, the original
	 * reply is returned.
	 */
	private CloseableHttpResponse performGet(HttpGet getMethod, CloseableHttpClient client, OSLCCMIntegration integration) throws IOException, CMIntegrationException {

		HttpContext context = createPreemptiveContext(getMethod.getURI());

		getMethod.addHeader(ACCEPT, APPLICATION_XML);
		CloseableHttpResponse reply = client.execute(getMethod, context);

		/*
		 * Credentials not correct - unauthorised or forbidden
		 */
		if (reply.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED || reply.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {

			// The entity is drained and the reply closed before throwing, because the caller never
			// receives this response and cannot close it.
			logger.log(Level.WARNING, "Authentication failed, status line: " + reply.getStatusLine() + " accessing resource: " + getMethod.getURI());
			EntityUtils.consume(reply.getEntity());
			reply.close();
			throw new CMIntegrationException(MessageFormat.format(GHMessages.OSLCCMIntegrationProvider_CMIAuthencationFailedException1, integration.toString()));
		}

		Header authHeader = reply.getFirstHeader(X_COM_IBM_TEAM_REPOSITORY_WEB_AUTH_MSG);
		// Some servers answer 200 with this header instead of a 401 challenge, so Basic
		// authentication alone does not detect that a login is needed.
		if ((null != authHeader) && (AUTHREQUIRED.equals(authHeader.getValue()))) {

			HttpPost authenticationPost = new HttpPost(getAuthUri(getMethod, integration));

			authenticationPost.addHeader(CONTENT_TYPE, APPLICATION_X_WWW_FORM_URLENCODED);
			// With JAZZ_AUTH_FORM, user "a b" and password "p&q" give the body
			// j_username=a+b&j_password=p%26q.
			authenticationPost.setEntity(new StringEntity(
					String.format(JAZZ_AUTH_FORM, encodeQueryValue(integration.getUsername()), encodeQueryValue(integration.getPassword())),
					ContentType.APPLICATION_FORM_URLENCODED));
						
			String redirect = null;
			// Redirects are disabled so that the login redirect location can be read
			
			HttpClientContext localContext = HttpClientContext.create();
			// With redirects left enabled, the client would follow the login redirect itself and
			// the Location header read below would never be seen.
			localContext.setRequestConfig(RequestConfig.custom()
					.setRedirectsEnabled(false)
					.build());

			try (CloseableHttpResponse authreply = client.execute(authenticationPost, localContext)){
				try {
					authHeader = authreply.getFirstHeader(X_COM_IBM_TEAM_REPOSITORY_WEB_AUTH_MSG);
					// Rejection is a 401 or 403 status, or the header set to AUTHFAILED. Before
					// throwing, the original GET reply is drained and closed, and the finally
					// block releases the login reply.
					if (authreply.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED ||
							authreply.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN ||
							((null != authHeader) && (AUTHFAILED.equals(authHeader.getValue())))) {

						logger.log(Level.WARNING, "Authentication failed, status line: " + authreply.getStatusLine() + " accessing resource: " + authenticationPost.getURI().getPath());
						EntityUtils.consume(reply.getEntity());
						reply.close();
						throw new CMIntegrationException(MessageFormat.format(GHMessages.OSLCCMIntegrationProvider_CMIAuthencationFailedException2, integration.toString()));
					}
					
					if (redirectStatusCodes.contains(authreply.getStatusLine().getStatusCode())) {					
						Header locationHeader = authreply.getFirstHeader(LOCATION);
						redirect = locationHeader != null ? locationHeader.getValue() : null;
					}
				} finally {
					EntityUtils.consume(authreply.getEntity());
					authreply.close();
				}
			}
			
			// Need to reissue the get now
			if (redirect != null) {				
				// The first reply predates the login and is dropped. The redirect GET runs with
				// the client's default context and no preemptive Basic scheme.
				EntityUtils.consume(reply.getEntity());
				reply.close();				
				HttpGet getMethod2 = new HttpGet(redirect);
				getMethod2.addHeader(ACCEPT, APPLICATION_XML);
				return client.execute(getMethod2);
			}
		}

		return reply;
	}

	private String getAuthUri(HttpGet getMethod, OSLCCMIntegration integration) {

		URI uri = getMethod.getURI();
		String path = uri.getPath();
		// The leading slash is dropped so that indexOf finds the slash that ends the first
		// segment, not the one at the start.
		if(path.startsWith("/")){
			path = path.substring(1);
		}
		int firstSlash = path.indexOf("/");
		// A path with a single segment, such as "/ccm", or an empty path has no slash after
		// stripping, so the context "jazz" is used instead of the segment.
		String appContext = firstSlash > -1 ? path.substring(0, firstSlash) : "jazz"; 
		
		// The port appears only when the URI gives one explicitly, since getPort() returns -1
		// otherwise. Query and fragment are not carried over.
		String postLocation = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort()) + "/" +  appContext + JAZZ_AUTH;

		return postLocation;
	}

	// Escapes a value for use as a form-encoded parameter; null stays null
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			// URLEncoder turns spaces into "+" and reserved characters into %XX escapes of their
			// UTF-8 bytes.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			// Every Java runtime must support UTF-8, so this branch only returns the raw value as
			// a fallback.
			return value;
		}
	}
}
