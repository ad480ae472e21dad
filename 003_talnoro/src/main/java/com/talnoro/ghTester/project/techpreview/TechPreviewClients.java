/*
 * Builds TechPreviewHttpsClient instances from a project's tech preview settings and keeps one
 * shared client per distinct hostname, port and SSL settings. The refresh token for a client comes
 * from a supplier. getSharedClient uses defaultTokenSupplier, which by default prefers the user
 * profile token over an environment variable; preferEnvironmentVariableToken reverses that order
 * for clients created afterwards. create always builds a new client that is not shared, using the
 * given token or else the environment variable.
 */
package com.talnoro.ghTester.project.techpreview;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings;
import com.talnoro.ghTester.project.core.TechPreviewSettings;
import com.talnoro.licence.Product;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang.StringUtils;

public class TechPreviewClients {
	/**
	 * A null or empty profile value counts as absent, so the fallback applies.
	 */
	private static Supplier<Optional<String>> userProfileToken = () -> {
		String token = UserProfile.getInstance().getConfigurationValue("server.securityToken");
		if (!StringUtils.isEmpty(token)) {
			return Optional.of(token);
		}
		return Optional.empty();
	};
	
	/**
	 * The variable name depends on the licensed product and is chosen on each call. An unset
	 * variable gives an empty Optional.
	 */
	private static Supplier<Optional<String>> environmentVariableToken = () -> Optional.ofNullable(System.getenv(Product.getProduct().isHCL() ? "HCL_ONETEST_OFFLINE_TOKEN" : "RTCP_OFFLINE_TOKEN"));
	
	//default behaviour is that the user profile token takes precedence over environment variable
	private volatile static Supplier<String> defaultTokenSupplier = () -> userProfileToken.get().orElseGet(() -> environmentVariableToken.get().orElse(""));
	
	/**
	 * Cache key for shared clients. The project id is not part of it, so projects that point at
	 * the same server share one client. The port is parsed, so "05443" and "5443" map to the same
	 * key. A non-numeric port throws NumberFormatException here, before any lock is taken.
	 */
	private static class ClientKey {
		private final String hostname;
		private final int port;
		private final ProjectServerSslSettings sslSettings;
		
		private ClientKey(TechPreviewSettings settings) {
			hostname = settings.getHostname();
			port = Integer.parseInt(settings.getPort());
			sslSettings = settings.getSslSettings();
		}

		/**
		 * hashCode and equals use the same three fields, so HashMap lookups stay consistent;
		 * equality of the SSL part is whatever ProjectServerSslSettings.equals defines.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((hostname == null) ? 0 : hostname.hashCode());
			result = prime * result + port;
			result = prime * result + ((sslSettings == null) ? 0 : sslSettings.hashCode());
			return result;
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
			if (hostname == null) {
				if (other.hostname != null)
					return false;
			} else if (!hostname.equals(other.hostname))
				return false;
			if (port != other.port)
				return false;
			if (sslSettings == null) {
				if (other.sslSettings != null)
					return false;
			} else if (!sslSettings.equals(other.sslSettings))
				return false;
			return true;
		}
	}
	
	/**
	 * A plain HashMap guarded by synchronized (clients). This class only adds entries and never
	 * closes the cached clients.
	 */
	private static Map<ClientKey, TechPreviewHttpsClient> clients = new HashMap<>();
	
	public static TechPreviewHttpsClient create(GHTesterProject project, TechPreviewSettings settings, String accessToken) throws NumberFormatException, URISyntaxException, IOException, GeneralSecurityException {
		// A non-empty explicit token is used as is. Otherwise only the environment variable is
		// consulted, never the user profile.
		return createFor(project, settings, StringUtils.isNotEmpty(accessToken) ? () -> accessToken : () -> environmentVariableToken.get().orElse(""));
	}
	
	public static TechPreviewHttpsClient getSharedClient(GHTesterProject project) throws NumberFormatException, URISyntaxException, IOException, GeneralSecurityException {
		ClientKey key = new ClientKey(project.getProjectDefinition().getTechPreviewSettings());
		// Lookup and creation run under one lock, so two threads cannot build two clients for the
		// same key. If creation throws, nothing is cached and the next call tries again.
		synchronized (clients) {
			if (clients.containsKey(key)) {
				return clients.get(key);
			}

			// The supplier object current at this moment is captured, so a later
			// preferEnvironmentVariableToken does not change clients already cached.
			TechPreviewHttpsClient client =  createFor(project, project.getProjectDefinition().getTechPreviewSettings(), defaultTokenSupplier);
			clients.put(key, client);
			return client;
		}
	}
	
	public static void preferEnvironmentVariableToken() {
		// Reassigning the volatile field affects only clients created after this call.
		defaultTokenSupplier = () -> environmentVariableToken.get().orElseGet(() -> userProfileToken.get().orElse(""));
	}
	
	private static TechPreviewHttpsClient createFor(GHTesterProject project, TechPreviewSettings settings, Supplier<String> accessTokenSupplier) throws NumberFormatException, URISyntaxException, IOException, GeneralSecurityException {
		// The connection is opened first. If the client constructor then fails on the port or the
		// URI, the connection is closed before the exception is rethrown, so it is not left open.
		TechPreviewConnection conn = TechPreviewHttpsConnection.createFor(project.createRTCPSSLConfiguration(settings.getSslSettings()));
		try {
			return new TechPreviewHttpsClient(conn, settings.getHostname(), 
					Integer.parseInt(settings.getPort()), accessTokenSupplier);
		} catch (NumberFormatException | URISyntaxException e) {
			conn.close();
			throw e;
		}
	}
	

}
