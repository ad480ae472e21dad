/*
 * Checks that AuthUtils.isValidUser rejects a project whose logon has an empty password when the
 * permissions factory is RTCP and the server reports domain-level security. A local HTTP server
 * stands in for the server's sign-in service. A dynamic proxy stands in for the project and
 * answers only getProjectDefinition and getProjectLogon.
 */
package com.talnoro.ghTester.auth;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AuthUtilsTest {

	/** The server's sign-in service with domains secured; it accepts every session it is asked about. */
	private static HttpServer securedServer() throws Exception {
		// Port 0 lets the system pick a free loopback port; the test reads it back through
		// getAddress to build the server URL.
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/rtcp/", exchange -> {
			// Only paths ending in /rest/auth/config get the body that turns domain security on;
			// every other request under /rtcp/ gets an empty JSON object, both with status 200.
			final byte[] body = (exchange.getRequestURI().getPath().endsWith("/rest/auth/config") ? "{\"domainLevelSecurity\":true}" : "{}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	void aLogonLeftWithAnEmptyPasswordIsNotValid() throws Exception {
		final HttpServer server = securedServer();
		try {
			final ProjectDefinition definition = ProjectDefinition.createNew();
			definition.setServerSettings(new ServerSettings(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/rtcp", null, null));
			final PermissionsSettings permissions = new PermissionsSettings();
			permissions.setLdapPermissionsFactoryId(PermissionsSettings.RTCP_FACTORY_ID);
			definition.setPermissionsSettings(permissions);
			// as the token refresh leaves it once the server rejected the client
			final ProjectLogon logon = new ProjectLogon(new ProjectLogonParameters(false, "alice", new char[0]));
			// Any method other than the two named ones returns null from the proxy.
			final Project project = (Project) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Project.class},
					(proxy, method, args) -> method.getName().equals("getProjectDefinition") ? definition
							: method.getName().equals("getProjectLogon") ? logon : null);

			assertFalse(AuthUtils.isValidUser(project));
		} finally {
			// stop(0) closes the server at once; it sits in the finally so that a failed assertion
			// still frees the port.
			server.stop(0);
		}
	}
}
