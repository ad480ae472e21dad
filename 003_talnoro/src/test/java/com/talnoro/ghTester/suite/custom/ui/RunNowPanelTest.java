/*
 * Checks that fetching rules for a run-now panel uses the SSL configuration registered globally
 * with RTCPClientManager. The test installs a configuration that delegates to a trust-all one and
 * flags when its SSL context is asked for. It then invokes the private fetchRulesFromRTCP by
 * reflection, against a project proxy whose only answer is a definition with an HTTPS server URL.
 * The global setting is put back afterwards.
 */
package com.talnoro.ghTester.suite.custom.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfigurations;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;

class RunNowPanelTest {

	@Test
	void theRulesAreFetchedWithTheProjectsServerTrust() throws Exception {
		// The wrapper below passes every call on to this configuration, so a connection gets a
		// working context; the only addition is the flag.
		final RTCPSSLConfiguration configured = RTCPSSLConfigurations.createTrustAllConfiguration();
		final AtomicBoolean used = new AtomicBoolean();
		// the trust that the project set for its server, as GHTesterProject sets it
		RTCPClientManager.setSSLConfiguration(new RTCPSSLConfiguration() {
			@Override
			public SSLContext getSSLContext() {
				used.set(true);
				return configured.getSSLContext();
			}

			@Override
			public X509TrustManager getTrustManager() {
				return configured.getTrustManager();
			}

			@Override
			public HostnameVerifier getHostnameVerifier() {
				return configured.getHostnameVerifier();
			}
		});
		try {
			final ProjectDefinition definition = ProjectDefinition.createNew();
			definition.setServerSettings(new ServerSettings(null, "https://127.0.0.1:1/RTCP", null, null));
			// Every method other than getProjectDefinition returns null from the proxy, so the
			// fetch sees only this definition.
			final Project project = (Project) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Project.class},
					(proxy, method, args) -> method.getName().equals("getProjectDefinition") ? definition : null);
			final Method fetch = RunNowPanel.class.getDeclaredMethod("fetchRulesFromRTCP", Project.class, IApplicationItem.class);
			fetch.setAccessible(true);

			// Nothing is checked about what the fetch returns, only whether the SSL context was
			// asked for on the way.
			fetch.invoke(new RunNowPanel(project, null), project, null);

			assertTrue(used.get());
		} finally {
			// Resetting to null in finally keeps this static configuration from leaking into later
			// tests, even when the assertion fails.
			RTCPClientManager.setSSLConfiguration(null);
		}
	}
}
