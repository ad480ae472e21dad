/*
 * Serves three linked RDF/XML documents from a loopback HTTP server and checks what an integration
 * made by the provider reads from them. The root services document points to the catalog, the
 * catalog's single entry points to the services document, and that document holds one creation
 * dialog. Every link is built from the server's base URL.
 */
package com.talnoro.ghTester.changemanagement.oslc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An OSLC integration finds, from the provider's root services document on a loopback server, the service
 * providers of its catalog and the creation dialogs of one of them, as the raise-defect view lists them.
 */
class OSLCCMIntegrationTest {

	/**
	 * Namespace declarations, put on the root element of each served document so that its prefixed
	 * names resolve.
	 */
	private static final String NS = " xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns:dc='http://purl.org/dc/terms/'"
			+ " xmlns:oslc_cm='http://open-services.net/xmlns/cm/1.0/' xmlns:oslc_disc='http://open-services.net/xmlns/discovery/1.0/'";

	private HttpServer server;
	private String base;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port. The base URL is taken from the port actually
		// bound, and it has to be known before the documents are registered, because they embed
		// it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		serve("/rootservices", "<rdf:Description" + NS + "><oslc_cm:cmServiceProviders rdf:resource='" + base + "/catalog'/></rdf:Description>");
		serve("/catalog", "<oslc_disc:ServiceProviderCatalog" + NS + "><oslc_disc:entry><oslc_disc:ServiceProvider>"
				+ "<dc:title>Shop</dc:title><oslc_disc:services rdf:resource='" + base + "/services'/>"
				+ "</oslc_disc:ServiceProvider></oslc_disc:entry></oslc_disc:ServiceProviderCatalog>");
		// The size hints come in two forms: the width in pixels and the height as a percentage.
		serve("/services", "<oslc_cm:ServiceDescriptor" + NS + "><oslc_cm:changeRequests>"
				+ "<oslc_cm:creationDialog oslc_cm:hintWidth='600px' oslc_cm:hintHeight='80%'>"
				+ "<dc:title>Defect</dc:title><oslc_cm:url>" + base + "/create</oslc_cm:url></oslc_cm:creationDialog>"
				+ "</oslc_cm:changeRequests></oslc_cm:ServiceDescriptor>");
		server.start();
	}

	/**
	 * Each context answers any request with status 200 and its fixed body, sends the body's exact
	 * byte length, then closes the exchange.
	 */
	private void serve(final String path, final String xml) {
		server.createContext(path, ex -> {
			final byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	@AfterEach
	void stop() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	void findsServiceProvidersAndCreationDialogs() throws Exception {
		// The credentials are set, but the loopback server checks none.
		final OSLCCMIntegration integration = (OSLCCMIntegration) new OSLCCMIntegrationProvider().createNewIntegration();
		integration.setRootServicesDocumentURI(base + "/rootservices");
		integration.setUsername("u");
		integration.setPassword("p");

		final List<OSLCCMServiceProviderDetails> providers = integration.getServiceProviders();
		assertEquals(1, providers.size());
		assertEquals("Shop", providers.get(0).toString());

		final List<OSLCCMCreationDialogDetails> dialogs = integration.getCreationDialogs(providers.get(0));
		assertEquals(1, dialogs.size());
		assertEquals(base + "/create", dialogs.get(0).getUrl());
		// The 600px width reads as 600, and the 80% height comes out as 520 pixels.
		assertEquals(600, dialogs.get(0).getHintWidth());
		assertEquals(520, dialogs.get(0).getHintHeight());
	}
}
