package com.talnoro.ghTester.project.automationserver;

import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.AutomationServerSettings;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.ghTester.project.automationserver.AutomationServerConnection;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.talnoro.ghTester.project.automationserver.OkHttpAutomationServerConnection;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Management class for Automation Server clients.
 * <br>
 * Clients should be created with this class so that shared clients are used properly.
 */
public class AutomationServerClients {

    /**
     * Read whenever a client is created and on each call to createBaseReportingUri. A shared
     * client keeps the supplier object it was given, so replacing this field later does not change
     * clients already cached.
     */
    private static Supplier<String> defaultTokenSupplier = OfflineTokenSuppliers.PROFILE_OVER_ENVIRONMENT;

    /**
     * Shared clients are looked up by URL plus SSL settings only. The token is not part of the
     * key, so projects with the same URL and SSL settings get one client. Sharing depends on how
     * ProjectServerSslSettings defines equals and hashCode.
     */
    private static class ClientKey {
        private final String url;
        private final ProjectServerSslSettings sslSettings;

        private ClientKey(AutomationServerSettings settings) {
            this.url = settings.getUrl();
            this.sslSettings = settings.getSslSettings();
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal keys hash alike.
            return Objects.hash(sslSettings, url);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ClientKey other = (ClientKey) obj;
            if (Objects.equals(sslSettings, other.sslSettings) && Objects.equals(url, other.url))
                return true;
            return false;
        }
    }

    /**
     * Read and written only while synchronized on this map. Nothing removes entries, so a shared
     * client lives as long as the class does.
     */
    private static Map<ClientKey, AutomationServerHttpsClient> clients = new HashMap<>();

    private AutomationServerClients() {
        // Utility
    }

    /**
     * Creates a client for the given settings.
     *
     * <br><br>
     *
     * This method must be used with care as the returned client will not be shared and, as such, its connection
     * resources must be managed by the caller.
     *
     * @param sslConfig the ssl configuration used to connect to the given server settings.
     * @param settings the connection settings.
     * @param offlineToken the offline token, or {@code null} to defer to the environment.
     * @return the created client.
     * @throws NumberFormatException if the URL is malformed.
     * @throws URISyntaxException if the URL is malformed.
     */
    public static AutomationServerHttpsClient create(RTCPSSLConfiguration sslConfig, AutomationServerSettings settings, String offlineToken) throws NumberFormatException, URISyntaxException {
        // The single token is turned into a supplier so that created and shared clients are built
        // the same way.
        return createFor(sslConfig, settings, OfflineTokenSuppliers.environmentIfBlank(offlineToken));
    }

    /**
     * Creates or retrieves an existing client for the given {@link GHTesterProject}.
     *
     * <br><br>
     *
     * Do not close the returned client. Use {@link #create(RTCPSSLConfiguration, AutomationServerSettings, String)} and manage the client's life-cycle
     * manually in that case.
     *
     * @param project the project.
     * @return the client.
     * @throws NumberFormatException if the Automation Server URL is malformed.
     * @throws URISyntaxException if the Automation Server URL is malformed.
     * @throws IOException if the client cannot be created.
     * @throws GeneralSecurityException if the client cannot be created due to a security issue.
     */
    public static AutomationServerHttpsClient getSharedClient(GHTesterProject project) throws NumberFormatException, URISyntaxException, IOException, GeneralSecurityException {
        ClientKey key =  new ClientKey(project.getProjectDefinition().getServerSettings().getAutomationServerSettings());
        // The check and the put happen under one lock, so two threads with the same key cannot
        // both build a client. Threads wait while a client is being built.
        synchronized (clients) {
            if(clients.containsKey(key)) {
                return clients.get(key);
            } else {
                // The SSL configuration comes from the same settings the key was built from, so
                // the cached client matches its key.
                AutomationServerHttpsClient client = createFor(project.createRTCPSSLConfiguration(project.getProjectDefinition().getServerSettings().getAutomationServerSettings().getSslSettings()), project.getProjectDefinition().getServerSettings().getAutomationServerSettings(), defaultTokenSupplier);
                clients.put(key, client);
                return client;
            }
        }
    }

    /**
     * Create the URI for a base reporting (i.e, results) request, using the given settings.
     *
     * @param settings the settings with the URL and credentials.
     * @return the created URI.
     * @throws NumberFormatException if the URL in the settings is malformed.
     * @throws URISyntaxException if the reporting URI cannot be built.
     */
    @SuppressWarnings("resource")
    public static URI createBaseReportingUri(AutomationServerSettings settings) throws NumberFormatException, URISyntaxException {
        URI uri = URI.create(settings.getUrl());
        int port = uri.getPort() == -1 ? "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80 : uri.getPort();
        // The current token goes into the user-info part as "token:<value>". The host is
        // IDN-encoded, the path is kept, and the query and fragment are dropped.
        return new URI("https", "token:" + AutomationServerClients.defaultTokenSupplier.get(), IDNUtils.encodeHost(uri.getHost()), port, uri.getPath(), null, null);
    }

    /**
     * Indicates that updates to user profile tokens should be ignored, preferring environment
     * tokens over them.
     */
    public static void preferNonUserProfileTokens() {
        // Affects only clients created after this call and later reporting URIs. Clients already
        // in the shared map keep their old supplier.
        AutomationServerClients.defaultTokenSupplier = OfflineTokenSuppliers.preferSystemProperty(OfflineTokenSuppliers.ENVIRONMENT_OVER_PROFILE);
    }

    /**
     * If the client constructor rejects the URL, the new connection is closed before the original
     * exception is rethrown, so it is not left open.
     */
    private static AutomationServerHttpsClient createFor(RTCPSSLConfiguration sslConfig, AutomationServerSettings settings, Supplier<String> offlineTokenSupplier) throws URISyntaxException {
        AutomationServerConnection conn = new OkHttpAutomationServerConnection(sslConfig);
        try {
            return new AutomationServerHttpsClient(conn, settings.getUrl(), offlineTokenSupplier);
        } catch (NumberFormatException | URISyntaxException e) {
            conn.close();
            throw e;
        }
    }

}
