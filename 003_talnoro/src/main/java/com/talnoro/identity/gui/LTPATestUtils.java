/*
 * Tests an LTPAEndpointResource by posting a form logon with the given user and password, then
 * searching the response's Set-Cookie headers for the endpoint's cookie name. showResultDialog
 * turns the outcome into an information or error dialog and returns whether a non-empty token
 * cookie came back. X_logon does the HTTP work and disconnects in its finally block.
 */
package com.talnoro.identity.gui;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.ltpa.LTPAEndpointResource;

import java.awt.Component;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JOptionPane;

/**
 * Tries a logon to an LTPA provider and shows whether it gave a token.
 */
public final class LTPATestUtils {

	private LTPATestUtils() {
	}

	/**
	 * Posts the user's credentials to the provider's logon form (j_username, j_password) and looks
	 * for the token cookie in the answer.
	 *
	 * @return true if a token was obtained
	 */
	public static boolean showResultDialog(LTPAEndpointResource endpoint, String user, String password, Component parent) {
		String message;
		// Stays false when X_logon throws, so failures show an error dialog and return false.
		boolean ok = false;
		try {
			String token = X_logon(endpoint, user, password);
			ok = token != null;
			message = ok ? "An LTPA token was obtained from " + endpoint.getURL()
					: "The logon to " + endpoint.getURL() + " gave no " + endpoint.getCookieName() + " cookie";
		} catch (IOException | GeneralSecurityException e) {
			message = "Cannot log on to " + endpoint.getURL() + ": " + e.getMessage();
		}
		JOptionPane.showMessageDialog(parent, message, null, ok ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
		return ok;
	}

	private static String X_logon(LTPAEndpointResource endpoint, String user, String password)
			throws IOException, GeneralSecurityException {
		HttpURLConnection connection = (HttpURLConnection) new URL(endpoint.getURL()).openConnection();
		try {
			// For HTTPS with a client trust store id set, trusts the certificates of that identity
			// store instead of the JVM defaults; if the store is unknown or not loaded, the
			// default trust applies. No key managers are passed, so no client certificate is sent.
			if (connection instanceof HttpsURLConnection && endpoint.getSslSettings().getClientTrustStoreId() != null) {
				IdentityStoreResource store = AuthenticationManager.getInstance()
						.getIdentityStore(endpoint.getSslSettings().getClientTrustStoreId());
				if (store != null && store.getKeyStore() != null) {
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init(store.getKeyStore());
					SSLContext context = SSLContext.getInstance("TLS");
					context.init(null, tmf.getTrustManagers(), null);
					((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
				}
			}
			// Redirects are not followed, so the Set-Cookie headers read below are those of the
			// logon response and not of a page it redirects to.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String body = "j_username=" + URLEncoder.encode(user, "UTF-8") + "&j_password=" + URLEncoder.encode(password, "UTF-8");
			try (OutputStream os = connection.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Sends the request and waits for the response. The status code is ignored, and only
			// the cookies decide the outcome.
			connection.getResponseCode();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// HttpURLConnection puts the status line under a null key, and header names are
				// compared ignoring case.
				if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
					continue;
				}
				for (String value : header.getValue()) {
					for (HttpCookie cookie : HttpCookie.parse(value)) {
						// The cookie name is compared case-sensitively, and an empty value counts
						// as no token.
						if (cookie.getName().equals(endpoint.getCookieName()) && !cookie.getValue().isEmpty()) {
							return cookie.getValue();
						}
					}
				}
			}
			return null;
		} finally {
			connection.disconnect();
		}
	}
}
