/*
 * Wraps the Apache HttpClient 5 classic API to send GET, POST and PUT requests to one server, with
 * basic form login, SPNEGO/Kerberos, smart-card or certificate client authentication chosen by the
 * connection's auth type. The constructor copies and validates the connection settings, opens a
 * session context and runs the one-time setup for Kerberos or smart cards. Each public request
 * builds a fresh client with createClient, runs it through executeMethod and closes both response
 * and client. All requests share one HttpClientContext, so cookies and any cached auth scheme from
 * a login carry over to the retry and to later calls until startNewSession replaces it.
 */
package com.talnoro.ghtester.rqm.common;

import com.talnoro.ghtester.rqm.common.smartcard.KeyStoreKeyManagerProvider;
import com.talnoro.ghtester.rqm.common.smartcard.SSLCertificateLoginInfo;
import com.talnoro.ghtester.rqm.common.smartcard.SmartCardLoginInfo;
import com.talnoro.ghtester.rqm.common.smartcard.TrustingSSLSocketFactory;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.auth.AuthCache;
import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.StandardAuthScheme;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.cookie.StandardCookieSpec;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.auth.BasicAuthCache;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.impl.auth.SystemDefaultCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.ManagedHttpClientConnectionFactory;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.win.WindowsNegotiateSchemeFactory;
import org.apache.hc.client5.http.io.ManagedHttpClientConnection;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.config.Http1Config;
import org.apache.hc.core5.http.config.Lookup;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.HttpConnectionFactory;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.InputStreamEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.util.TimeValue;

/**
 * Wrapper for the Apache HTTPClient library. Uses the RQM authentication API and supports HTTP basic authentication and Kerberos
 * format services.
 */
public class RQMHttpClient {
	protected static final String AUTH_PATH = "j_security_check";
	/**
	 * Form field names used in the BASIC login POST built by appendAuthenticationToUri.
	 */
	private static final String AUTH_USERNAME = "j_username";
	private static final String AUTH_PASSWORD = "j_password";
	private static final Logger logger = LoggerFactory.getLogger(RQMHttpClient.class);

	/**
	 * Read with Boolean.getBoolean, so only a system property whose value is "true" (any case)
	 * turns on the preemptive Basic scheme in setUpPreemptiveAuth.
	 */
	public static final String RQM_PREEMTIVE_AUTH = "com.greenhat.rqm.preemptive.auth";

	public static final String HTTP_GET = "GET";

	private static final String SPNEGO_ENABLED = " spnego-enabled";
	/**
	 * User-Agent set on Kerberos, smart-card and certificate clients; BASIC clients keep the
	 * library default.
	 */
	private static final String JAZZ_NATIVE_CLIENT = "Jazz Native Client" + SPNEGO_ENABLED;

	/**
	 * Lower-cased once at class load so executeJREVersionSpecificActions can match vendor names by
	 * plain substring.
	 */
	private static final String JAVA_VENDOR = System.getProperty("java.vendor").toLowerCase(Locale.ENGLISH);
	private static final String SUN_JRE = "sun";
	private static final String ORACLE_JRE = "oracle";
	private static final String IBM_JRE = "ibm";

	/**
	 * Property controlling whether JGSS credentials must come from the current Subject only.
	 */
	private static final String SUBJECT_CREDS_ONLY_PROP = "javax.security.auth.useSubjectCredsOnly";
	/**
	 * Property to set JAAS Login module configuration file.
	 */
	private static final String JAAS_LOGIN_MODULE_PROP = "java.security.auth.login.config";
	/**
	 * Property used to specify the file containing Kerberos configuration information.
	 */
	private static final String KERBEROS_CONFIG_PROP = "java.security.krb5.conf";

	/**
	 * Static and shared by every instance; it stays null until executeJREVersionSpecificActions
	 * picks a template, and getLoginFilePath writes whatever it holds, so that call order must be
	 * kept.
	 */
	private static String SPNEGO_CONFIG_FILE_CONTENT = null;
	private static final String LS = System.getProperty("line.separator");

	/**
	 * JAAS configuration with login, initiate and accept entries, each reading the existing ticket
	 * cache without prompting for a password.
	 */
	private static final String SPNEGO_CONFIG_FILE_SUN = "com.sun.security.jgss.login {" + LS
			+ "\tcom.sun.security.auth.module.Krb5LoginModule required renewTGT=true useTicketCache=true doNotPrompt=true;" + LS
			+ "};" + LS + LS + "com.sun.security.jgss.initiate {" + LS
			+ "\tcom.sun.security.auth.module.Krb5LoginModule required renewTGT=true useTicketCache=true doNotPrompt=true;" + LS
			+ "};" + LS + LS + "com.sun.security.jgss.accept {" + LS
			+ "\tcom.sun.security.auth.module.Krb5LoginModule required renewTGT=true useTicketCache=true doNotPrompt=true;" + LS
			+ "};";

	/**
	 * Same three JAAS entries written with the other vendor's login module class and option names.
	 */
	private static final String SPNEGO_CONFIG_FILE_IBM = "com.ibm.security.jgss.login {" + LS
			+ "\tcom.ibm.security.auth.module.Krb5LoginModule required renewable=true useDefaultCcache=true;" + LS + "};" + LS + LS
			+ "com.ibm.security.jgss.initiate {" + LS
			+ "\tcom.ibm.security.auth.module.Krb5LoginModule required renewable=true useDefaultCcache=true;" + LS + "};" + LS + LS
			+ "com.ibm.security.jgss.accept {" + LS
			+ "\tcom.ibm.security.auth.module.Krb5LoginModule required renewable=true useDefaultCcache=true;" + LS + "};";

	/**
	 * Holds the result of details.clone(); every later method reads its settings from this field
	 * rather than from the caller's object.
	 */
	private final RQMConnection		conn;
	private final URI							serverUri;
	/**
	 * Replaced by startNewSession; the login POST, the retried request and checkForAuthChallenge
	 * all pass this same context so session cookies persist between them.
	 */
	private HttpClientContext httpContext;

	/**
	 * Creates a new client.
	 * @param details
	 *          The details to used when creating the client.
	 */
	public RQMHttpClient(final RQMConnection details) {
		this.conn = details.clone();
		// Validation comes before URI.create so a bad URL or missing credential is reported by the
		// connection object rather than by a later request.
		this.conn.validate();

		this.serverUri = URI.create(conn.getUrl());

		// Runs before the auth-type setup so a context exists even if that setup fails and only
		// logs.
		startNewSession();

		// Kerberos and smart-card setup change JVM-wide state (system properties, security
		// providers); BASIC and SSLCERT need nothing here because createClient configures them per
		// request.
		switch (conn.getAuthType()) {
		case KERBEROS:
			initializeKerberos();
			break;
		case SMARTCARD:
			initializeSmartCard();
		default:
			break;
		}
	}

	/**
	 * Drops cookies and cached auth state of the previous session; with the preemptive property
	 * set, the new context starts with a Basic scheme cached for the server host.
	 */
	public void startNewSession() {
		httpContext = HttpClientContext.create();
		setUpPreemptiveAuth(httpContext, serverUri);
	}

	/**
	 * Performs an HTTP GET on the supplied URI. Returns the response data as a string. Returns null if there is no data.
	 * @param uri
	 *          The URL to GET.
	 * @return HTTP response body as a string.
	 * @throws IOException
	 *           If there is an issue executing the command.
	 * @throws RQMServiceException
	 *           If the RQM returns an improper response.
	 * @throws URISyntaxException
	 * @throws ParseException
	 */
	String get(final String uri) throws IOException, RQMServiceException, ParseException, URISyntaxException {
		// A new client is built and closed on every call; the body is read to a string before the
		// response is closed, since it cannot be read afterwards.
		final HttpGet method = new HttpGet(uri);
		CloseableHttpClient client = createClient();
		try {
			CloseableHttpResponse reply = executeMethod(client, method);
			try {
				return EntityUtils.toString(reply.getEntity());
			} finally {
				reply.close();
			}
		} finally {
			client.close();
		}
	}

	/**
	 * Builds a client configured for the connection's auth type; BASIC and Kerberos start from the
	 * system-properties builder, while smart-card and certificate types swap in a separate builder
	 * with a pool that carries the client key.
	 */
	private CloseableHttpClient createClient() {
		HttpClientBuilder builder = TrustAllHttpClients.system();
		switch (conn.getAuthType()) {
		case BASIC: {
			final BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
			// Credentials are bound to the server's host and port taken from the connection URL,
			// so a request to another host gets no Basic credentials from this provider.
			credsProvider.setCredentials(new AuthScope(serverUri.getHost(), serverUri.getPort()),
					new UsernamePasswordCredentials(conn.getUser(), conn.getPassword().toCharArray()));
			builder.setDefaultCredentialsProvider(credsProvider).build();
			// RELAXED cookie handling lets the client keep session cookies the server sets during
			// form login.
			builder.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(StandardCookieSpec.RELAXED).build());
			break;
		}
		case KERBEROS: {
			RegistryBuilder<AuthSchemeFactory> authSchemeRegistryBuilder = RegistryBuilder.create();
			// Only SPNEGO is registered, so the Kerberos client answers Negotiate challenges and
			// no other scheme.
			authSchemeRegistryBuilder.register(StandardAuthScheme.SPNEGO, new WindowsNegotiateSchemeFactory(null));

			Lookup<AuthSchemeFactory> authSchemeRegistry = authSchemeRegistryBuilder.build();
			builder.setDefaultAuthSchemeRegistry(authSchemeRegistry).build();
			builder.setUserAgent(JAZZ_NATIVE_CLIENT);
			builder.setDefaultCredentialsProvider(new WindowsCredentialsProvider(new SystemDefaultCredentialsProvider()))
					.build();
			builder.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(StandardCookieSpec.RELAXED).build());
			break;
		}
		case SMARTCARD:
		case SSLCERT: {
			// A fresh builder replaces the system-properties one; if getConnectionManager throws,
			// the error is only logged and the client falls back to the library's default
			// connection manager, which has no client key.
			builder = HttpClients.custom();
			try {
				builder.setConnectionManager(getConnectionManager());
			} catch (final Exception e) {
				logger.log(Level.ERROR, e, "Exception while creating connection manager: " + e.getMessage());
			}
			builder.setDefaultCredentialsProvider(new BasicCredentialsProvider());
			builder.setUserAgent(JAZZ_NATIVE_CLIENT);
			break;
		}
		default:
			break;
		}
		return builder.build();
	}

	/**
	 * Builds a pooled connection manager whose HTTPS sockets present the smart-card or certificate
	 * key managers during the TLS handshake.
	 */
	private PoolingHttpClientConnectionManager getConnectionManager() throws GeneralSecurityException, IOException {
		final KeyManager[] keyManagers = getKeyManagers();
		// The same key managers are also handed statically to TrustingSSLSocketFactory, so
		// whatever uses that factory sees the most recently created client's keys.
		TrustingSSLSocketFactory.setKeyManager(keyManagers);

		final SSLContext sslContext = SSLContext.getInstance("TLS");
		// Passing null trust managers and random source makes JSSE use its installed defaults for
		// server certificate checks and randomness.
		sslContext.init(keyManagers, null, null);
		final Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", new PlainConnectionSocketFactory()).register("https", new SSLConnectionSocketFactory(sslContext))
				.build();

		// Each HTTP/1.1 connection gets an 8 * 1024 = 8192 byte buffer.
		final Http1Config customHttpConfig = Http1Config.custom().setBufferSize(8 * 1024).build();

		final HttpConnectionFactory<ManagedHttpClientConnection> connectionFactory = ManagedHttpClientConnectionFactory.builder()
				.http1Config(customHttpConfig).build();

		final PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry, connectionFactory);
		// A linger of -1 ms leaves SO_LINGER off so close returns at once, and TCP_NODELAY turns
		// off Nagle batching of small writes.
		cm.setDefaultSocketConfig(SocketConfig.custom().setSoLinger(TimeValue.NEG_ONE_MILLISECOND).setTcpNoDelay(true).build());

		// Per-route and total limits are set to the same number, e.g. MAX_ADAPTER_CONNECTIONS=4
		// allows four connections overall and four to the one server; a non-numeric value throws
		// NumberFormatException, which createClient catches and logs.
		int maxConnections = 10;
		final String MAX_ADAPTER_CONNECTIONS = System.getenv("MAX_ADAPTER_CONNECTIONS");
		if (MAX_ADAPTER_CONNECTIONS != null) {
			maxConnections = Integer.parseInt(MAX_ADAPTER_CONNECTIONS);
		}

		logger.log(Level.DEBUG, "JFSHttpsClient: Max connections set to - " + maxConnections);
		cm.setDefaultMaxPerRoute(maxConnections);
		cm.setMaxTotal(maxConnections);
		return cm;
	}

	/**
	 * Registers the key store key manager security provider.
	 */
	private void initializeSmartCard() {
		// Each smart-card client construction calls this; Security.addProvider appends the
		// provider and leaves the list unchanged when one with the same name is already installed.
		Security.addProvider(new KeyStoreKeyManagerProvider());
	}

	/**
	 * Returns null for types without client keys, which makes SSLContext.init use the default key
	 * managers.
	 */
	private KeyManager[] getKeyManagers() throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
		switch (conn.getAuthType()) {
		case SMARTCARD:
			final SmartCardLoginInfo scLoginInfo = new SmartCardLoginInfo(conn.getSmartCardAlias());
			return scLoginInfo.getKeyManagers();
		case SSLCERT:
			final SSLCertificateLoginInfo sslLoginInfo = new SSLCertificateLoginInfo(conn.getSslCertificatePath(), conn.getSslCertificatePassword());
			return sslLoginInfo.getKeyManagers();
		default:
			return null;
		}
	}

	/**
	 * Initialize Kerberos.
	 */
	private void initializeKerberos() {
		// Order matters: the vendor check chooses the JAAS text, the file is then written with it,
		// and only afterwards are properties pointed at the file; if any step fails the error is
		// logged and no property is set.
		try {
			executeJREVersionSpecificActions();
			String loginConfigPath = getLoginFilePath();
			setKerberosProperties(loginConfigPath, conn.getKerberosConfigPath());
		} catch (final RQMServiceException e) {
			logger.log(Level.ERROR, e, "Unable to create 'login.conf' file for kerberos.");
		}
	}

	/**
	 * These are JVM-wide system properties, so they affect every JAAS and GSS login in the
	 * process, not just this client.
	 */
	private void setKerberosProperties(final String loginConfigPath, final String kerberosConfigPath) {
		System.setProperty(JAAS_LOGIN_MODULE_PROP, loginConfigPath);
		// A null or empty Kerberos config path leaves java.security.krb5.conf as it was, so the
		// JVM's normal lookup still applies.
		if (kerberosConfigPath != null && !kerberosConfigPath.isEmpty()) {
			System.setProperty(KERBEROS_CONFIG_PROP, kerberosConfigPath);
		}
		// With this false, JGSS may obtain Kerberos credentials itself through the JAAS entries
		// instead of requiring them in the current Subject.
		System.setProperty(SUBJECT_CREDS_ONLY_PROP, "false");
	}

	private void executeJREVersionSpecificActions() throws RQMServiceException {
		// Matching is by substring, e.g. a vendor string of "oracle corporation" contains "oracle"
		// and selects the first template.
		if (JAVA_VENDOR.contains(SUN_JRE) || JAVA_VENDOR.contains(ORACLE_JRE)) {
			SPNEGO_CONFIG_FILE_CONTENT = SPNEGO_CONFIG_FILE_SUN;
		} else if (JAVA_VENDOR.contains(IBM_JRE)) {
			SPNEGO_CONFIG_FILE_CONTENT = SPNEGO_CONFIG_FILE_IBM;
		} else {
			throw new RQMServiceException("Kerberos is supported on IBM or Oracle JRE.");
		}
	}

	/**
	 * Returns the login configuration file path.
	 * @return path
	 * @throws RQMServiceException
	 */
	private String getLoginFilePath() throws RQMServiceException {
		// An existing file named by the JAAS property is returned untouched; a missing file at
		// that path is created and filled; with no property a temp file is created, filled and
		// removed when the JVM exits.
		String loginConfigPath = System.getProperty(JAAS_LOGIN_MODULE_PROP);
		FileOutputStream faosLoginConfig = null;
		try {
			File loginConfig;
			if (loginConfigPath != null) {
				loginConfig = new File(loginConfigPath);
				// createNewFile returns false only when the file already exists, so a
				// user-supplied configuration is never overwritten.
				if (!loginConfig.createNewFile()) {
					return loginConfigPath;
				}
			} else {
				loginConfig = File.createTempFile("login", ".conf");
				loginConfig.deleteOnExit();
			}
			loginConfigPath = loginConfig.getAbsolutePath();
			faosLoginConfig = new FileOutputStream(loginConfig);
			// Written as UTF-8 bytes; the template uses the platform line separator captured in
			// LS.
			faosLoginConfig.write(SPNEGO_CONFIG_FILE_CONTENT.getBytes("UTF-8"));
		} catch (final IOException ioe) {
			throw new RQMServiceException("Unable to create 'login.conf' file for kerberos.", ioe);
		} finally {
			if (faosLoginConfig != null) {
				try {
					faosLoginConfig.close();
				} catch (final IOException e) {
					// A failure while closing also surfaces as RQMServiceException, which
					// initializeKerberos logs instead of setting properties.
					throw new RQMServiceException("Unable to close 'login.conf' file for kerberos.", e);
				}
			}
		}
		return loginConfigPath;
	}

	/**
	 * Performs an HTTP POST on the supplied URI.
	 * @param uri
	 *          The URL to POST.
	 * @param in
	 *          The file to POST.
	 * @param customHeaderValues
	 *          Map capturing the header values from configuration.
	 * @return response
	 * @throws IOException
	 *           If there is an issue executing the command.
	 * @throws RQMServiceException
	 *           If the RQM returns an improper response.
	 * @throws URISyntaxException
	 * @throws ParseException
	 */
	String post(final String uri, final InputStream in, final Map<String, String> customHeaderValues)
			throws IOException, RQMServiceException, ParseException, URISyntaxException {
		final HttpPost method = new HttpPost(uri);
		// Custom headers are added before the entity is set, and the Content-Type entry of the
		// same map also supplies the entity's content type.
		setHeaders(method, customHeaderValues);
		method.setEntity(new InputStreamEntity(in, ContentType.parse(customHeaderValues == null ? null : customHeaderValues.get(HttpHeaders.CONTENT_TYPE))));
		CloseableHttpClient client = createClient();
		try {
			CloseableHttpResponse reply = executeMethod(client, method);
			try {
				return EntityUtils.toString(reply.getEntity());
			} finally {
				reply.close();
			}
		} finally {
			client.close();
		}
	}

	/**
	 * Uses addHeader, so each map entry is appended to whatever headers the request already has; a
	 * null map adds nothing.
	 */
	private void setHeaders(final HttpUriRequestBase method, final Map<String, String> customHeaderValues) {
		if (customHeaderValues != null) {
			final Set<String> keys = customHeaderValues.keySet();
			for (final String key : keys) {
				method.addHeader(key, customHeaderValues.get(key));
			}
		}
	}

	/**
	 * Performs HTTP PUT.
	 * @param uri
	 * @param in
	 * @param customHeaderValues
	 * @return response
	 * @throws IOException
	 * @throws RQMServiceException
	 * @throws ParseException
	 * @throws URISyntaxException
	 */
	String put(final String uri, final InputStream in, final Map<String, String> customHeaderValues)
			throws IOException, RQMServiceException, ParseException, URISyntaxException {
		final HttpPut method = new HttpPut(uri);

		setHeaders(method, customHeaderValues);

		// The stream is sent as-is with no length known in advance, so the client chooses the
		// transfer encoding; the stream is read once and cannot be replayed.
		method.setEntity(new InputStreamEntity(in, ContentType.parse(customHeaderValues == null ? null : customHeaderValues.get(HttpHeaders.CONTENT_TYPE))));

		final CloseableHttpClient client = createClient();
		try {
			CloseableHttpResponse reply = executeMethod(client, method);
			try {
				return EntityUtils.toString(reply.getEntity());
			} finally {
				reply.close();
			}
		} finally {
			client.close();
		} // end try
	}

	/**
	 * Enables or disables HTTP debugging. OFF by default.
	 * @param enable
	 *          The flag to enable or disable the debugging
	 */
	public static void setHTTPDebugEnabled(final boolean enable) {
		// Static and process-wide: it sets or removes commons-logging SimpleLog properties, with
		// DEBUG for the client package and ERROR for wire data so request and response bytes are
		// not logged.
		if (enable) {
			System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
			System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "DEBUG");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.wire", "ERROR");
		} else {
			System.getProperties().remove("org.apache.commons.logging.Log");
			System.getProperties().remove("org.apache.commons.logging.simplelog.showdatetime");
			System.getProperties().remove("org.apache.commons.logging.simplelog.log.org.apache.http");
			System.getProperties().remove("org.apache.commons.logging.simplelog.log.org.apache.http.wire");
		}
	}

	/**
	 * When enabled, a Basic scheme is cached for the target host so credentials go out on the
	 * first request instead of after a 401 challenge.
	 */
	private void setUpPreemptiveAuth(final HttpClientContext context, final URI uri) {
		if (Boolean.getBoolean(RQM_PREEMTIVE_AUTH)) {
			// The port stays -1 when the URI has no explicit port.
			final HttpHost host = new HttpHost(uri.getScheme(), uri.getHost(), uri.getPort());

			final AuthCache authCache = new BasicAuthCache();
			final BasicScheme basicAuth = new BasicScheme();
			authCache.put(host, basicAuth);

			context.setAuthCache(authCache);
		}
	}

	/**
	 * Execute the method, handling authentication requirements.
	 * @param client
	 *          The client for the current connection.
	 * @param method
	 *          The method to execute.
	 * @return response
	 * @throws IOException
	 *           If there is an error when executing the method.
	 * @throws RQMServiceException
	 *           If we get an invalid response from the server.
	 * @throws ParseException
	 * @throws URISyntaxException
	 */
	private CloseableHttpResponse executeMethod(final CloseableHttpClient client, final HttpUriRequestBase method)
			throws IOException, RQMServiceException, URISyntaxException, ParseException {
		// Non-GET requests first send a GET to the server so any auth challenge is handled
		if (!method.getMethod().equals(HTTP_GET)) {
			// checkForAuthChallenge calls get, which itself runs a GET through this method, so the
			// GET path skips this step and the login happens on the shared context before the
			// body-carrying request.
			checkForAuthChallenge();
		}

		// Two tries: e.g. the first reply carries "authrequired", the login runs and the loop
		// repeats; a second reply without the header is returned, while a second "authrequired"
		// ends the loop and throws RQMServiceAuthException.
		for (int i = 0; i < 2; ++i) {
			if (logger.isDebugEnabled()) {
				// We log the URI but replace its query string
				logger.log(Level.DEBUG, "Sending request to RQM: %s %s", method.getMethod(),
						method.getUri().toASCIIString().replaceFirst("\\?.*", "?<query string omitted>"));
			}

			// Run on every try with the request's own URI, so the cache entry matches the host
			// actually contacted.
			setUpPreemptiveAuth(httpContext, method.getUri());
			final CloseableHttpResponse reply = client.execute(method, httpContext);

			// Only 200 and 201 are treated as success; every other final status throws
			// RQMServiceHTTPException carrying the status and body.
			int status = reply.getCode();
			switch (status) {
			case 200:
			case 201:
				// The server can answer 200 with this header instead of a 401 to signal a login
				// form, so success codes must still be checked for it.
				final Header authenticationHeader = reply.getFirstHeader("X-com-ibm-team-repository-web-auth-msg");
				if (authenticationHeader == null) {
					logger.log(Level.DEBUG, "RQM response received, without auth challenge.");
					return reply;
				}
				// The body is consumed and the response closed before throwing or retrying so the
				// pooled connection is released.
				if ("authfailed".equals(authenticationHeader.getValue())) {
					logger.log(Level.DEBUG, "RQM auth failed");
					EntityUtils.consume(reply.getEntity());
					reply.close();
					throw new RQMServiceAuthException();
				} else if ("authrequired".equals(authenticationHeader.getValue())) {
					logger.log(Level.DEBUG, "RQM auth challenge received");
					EntityUtils.consume(reply.getEntity());
					reply.close();
					appendAuthenticationToUri(client, method);
				} else {
					logger.log(Level.DEBUG, "RQM auth header not recognised, ignoring: %s", authenticationHeader.getValue());
					return reply;
				}

				// Reached only after "authrequired": leaving the switch sends the same request
				// again on the next loop pass.
				break;
			default:
				final String content = EntityUtils.toString(reply.getEntity());
				reply.close();
				logger.log(Level.DEBUG, "Unexpected response code from RQM: %s, content: %s", status, content);
				throw new RQMServiceHTTPException(status, content);
			}
		}

		// We've tried a few times but didn't work
		throw new RQMServiceAuthException();
	}

	/**
	 * Performs the login step for the connection's auth type; only BASIC sends a request here,
	 * while Kerberos and certificate types rely on the scheme or key the client already has when
	 * the request is retried.
	 */
	private void appendAuthenticationToUri(final CloseableHttpClient client, HttpUriRequestBase method) {
		try {
			logger.log(Level.DEBUG, "Attempting authentication to RQM");
			logger.log(Level.DEBUG, "Original request URI which resulted in auth challenge: %s", method.getUri());
			switch (conn.getAuthType()) {
			case BASIC:
				// The user and password are posted as a form, so they are in no URL; the session then
				// sends the request again.
				final HttpPost login = new HttpPost(method.getUri().resolve(RQMHttpClient.AUTH_PATH));
				login.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair(RQMHttpClient.AUTH_USERNAME, conn.getUser()),
						new BasicNameValuePair(RQMHttpClient.AUTH_PASSWORD, conn.getPassword())), StandardCharsets.UTF_8));
				// The handler-based execute closes the response itself; the login reply is ignored
				// and success is judged by the retried request.
				client.execute(login, httpContext, response -> null);
				logger.log(Level.DEBUG, "Using BASIC authentication with user: " + conn.getUser());
				break;
			case KERBEROS:
				logger.log(Level.DEBUG, "Using KERBEROS authentication using config file='%s'", conn.getKerberosConfigPath());
				break;
			case SMARTCARD:
				String uri = serverUri.toString();
				if (!uri.endsWith("/")) {
					uri += "/";
				}
				method = new HttpGet(uri + RQMHttpClient.SMARTCARD_AUTHENTICATION_URI_PATH);

				logger.log(Level.DEBUG, "Using SMARTCARD authentication using certificate alias='%s'", conn.getSmartCardAlias());
				break;
			case SSLCERT:
				logger.log(Level.DEBUG, "Using SSLCERT authentication using keystore: '%s'", conn.getSslCertificatePath());
				break;
			}
		} catch (URISyntaxException | IOException e) {
			// IO and URI errors leave as unchecked RuntimeException, so callers see them outside
			// their declared IOException and URISyntaxException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends a GET to the server root with a fresh client but the shared context, so any login and
	 * session cookie it triggers are in place for the following POST or PUT.
	 */
	private void checkForAuthChallenge() throws IOException, RQMServiceException, ParseException, URISyntaxException {
		get(serverUri.toString());
	}

	private static final String SMARTCARD_AUTHENTICATION_URI_PATH = "service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService/initializationData";

	/**
	 * Builds the client used for BASIC and Kerberos, with both the client and its connection pool
	 * reading proxy and TLS settings from JVM system properties.
	 */
	private static class TrustAllHttpClients {
		public static HttpClientBuilder system() throws AssertionError {
			return trustAll(HttpClients.custom().useSystemProperties());
		}

		/**
		 * Only the connection manager is replaced; the builder's other settings are kept.
		 */
		public static HttpClientBuilder trustAll(final HttpClientBuilder builder) throws AssertionError {
			return builder.setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create().useSystemProperties().build());
		}

	}
}
