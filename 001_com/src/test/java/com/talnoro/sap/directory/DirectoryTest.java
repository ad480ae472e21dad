/*
 * Tests the SAP directory and services registry clients against a JDK HttpServer on a loopback
 * port. Each test registers one handler per service path with answer. The handler wraps the reply
 * body in a SOAP envelope and records the Authorization header and request body of every call in
 * m_requests. It sends status 500 when the body holds a fault. The tests then check what the
 * clients parsed, and they check the recorded requests by index, so they depend on the order in
 * which a client sends its queries and reads.
 */
package com.talnoro.sap.directory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.utils.Triple;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The SAP directory and services registry clients against SOAP services on loopback. */
class DirectoryTest {

	/**
	 * A fresh server is made in start and stopped in stop, so handlers and ports never carry over
	 * between tests.
	 */
	private HttpServer m_server;
	/**
	 * Each entry is the Authorization header value, a space, then the request body, in arrival
	 * order; without the header an entry starts with "null " because getFirst gives null and
	 * string concatenation prints it.
	 */
	private final List<String> m_requests = new ArrayList<String>();

	@BeforeEach
	void start() throws IOException {
		// Port 0 lets the system pick a free port, which port() reads back; backlog 0 asks for the
		// system default.
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.start();
	}

	@AfterEach
	void stop() {
		// A delay of 0 closes the server at once, without waiting for exchanges still in progress.
		m_server.stop(0);
	}

	private void answer(String path, Function<String, String> reply) {
		m_server.createContext(path, exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The request is recorded before reply runs, so it is logged even if building the
			// answer throws.
			m_requests.add(exchange.getRequestHeaders().getFirst("Authorization") + " " + request);
			String body = reply.apply(request);
			byte[] bytes = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
			// The status is chosen from the reply text: a body containing "Fault>", such as the
			// s:Fault in aFaultIsThrownWithItsReason, gets 500, and any other body gets 200. The
			// length is the byte count of the UTF-8 envelope.
			exchange.sendResponseHeaders(body.contains("Fault>") ? 500 : 200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	private int port() {
		return m_server.getAddress().getPort();
	}

	@Test
	void readsTheComponentsAndChannelsThatTheQueriesName() throws Exception {
		// One handler answers both calls on the path: a body containing "QueryRequest" gets the
		// list of IDs, and any other body gets the full record for BC_ORDERS.
		answer(Directory.BUSINESS_COMPONENT_PATH, request -> request.contains("QueryRequest")
				? "<r:BusinessComponentQueryResponse xmlns:r=\"http://sap.com/xi/BASIS\"><CommunicationComponentID><PartyID/><ComponentID>BC_ORDERS</ComponentID></CommunicationComponentID></r:BusinessComponentQueryResponse>"
				: "<r:BusinessComponentReadResponse xmlns:r=\"http://sap.com/xi/BASIS\"><BusinessComponent><CommunicationComponentID><ComponentID>BC_ORDERS</ComponentID></CommunicationComponentID>"
						+ "<Description>Orders</Description><InboundInterface><Name>ORDERS.ORDERS05</Name><Namespace>urn:sap-com:document:sap:idoc:messages</Namespace></InboundInterface></BusinessComponent></r:BusinessComponentReadResponse>");
		answer(Directory.CHANNEL_PATH, request -> request.contains("QueryRequest")
				? "<r:CommunicationChannelQueryResponse xmlns:r=\"http://sap.com/xi/BASIS\"><ChannelID><PartyID/><ComponentID>BC_ORDERS</ComponentID><ChannelID>DB_IN</ChannelID></ChannelID></r:CommunicationChannelQueryResponse>"
				: "<r:CommunicationChannelReadResponse xmlns:r=\"http://sap.com/xi/BASIS\"><CommunicationChannel><ChannelID><ComponentID>BC_ORDERS</ComponentID><ChannelID>DB_IN</ChannelID></ChannelID>"
						+ "<TransportProtocol>JDBC</TransportProtocol><AdapterSpecificAttribute><Name>connectionURL</Name><Value>jdbc:h2:mem:x</Value></AdapterSpecificAttribute></CommunicationChannel></r:CommunicationChannelReadResponse>");

		Directory directory = new Directory("127.0.0.1", port(), "pi", "secret");
		// get(0) is the only element, since the query answered a single ID.
		BusinessComponentData component = directory.getBusinessComponents().get(0);
		assertEquals("BC_ORDERS", component.getId());
		assertEquals("Orders", component.getDescription());
		assertEquals("urn:sap-com:document:sap:idoc:messages", component.getInbound().get(0).getNamespace());

		ChannelData channel = directory.getChannels().get(0);
		assertEquals("DB_IN", channel.getId());
		assertEquals("BC_ORDERS", channel.getComponentId());
		// The channel record has no Description element, so the description stays null rather than
		// empty.
		assertNull(channel.getDescription());
		assertEquals("JDBC", channel.getTransportType());
		assertEquals(Map.of("connectionURL", "jdbc:h2:mem:x"), channel.getProperties());

		// The read requests name the IDs that the queries answered, with the user's credentials.
		assertTrue(m_requests.get(1).startsWith("Basic cGk6c2VjcmV0 "));
		// Requests 0 and 2 are the queries and 1 and 3 the reads; the empty PartyID from the query
		// answer comes back written as an open and close tag pair.
		assertTrue(m_requests.get(1).contains("<CommunicationComponentID><PartyID></PartyID><ComponentID>BC_ORDERS</ComponentID></CommunicationComponentID>"));
		assertTrue(m_requests.get(3).contains("<ChannelID><PartyID></PartyID><ComponentID>BC_ORDERS</ComponentID><ChannelID>DB_IN</ChannelID></ChannelID>"));
	}

	@Test
	void aFaultIsThrownWithItsReason() {
		answer(Directory.CHANNEL_PATH, request -> "<s:Fault xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><faultcode>s:Client</faultcode><faultstring>Not authorized</faultstring></s:Fault>");
		// The fault handler is only on the channel path, and getChannels is the first call, so the
		// fault answers its first request.
		IOException e = assertThrows(IOException.class, () -> new Directory("127.0.0.1", port(), "pi", "bad").getChannels());
		// The message is the faultstring text alone, without the faultcode.
		assertEquals("Not authorized", e.getMessage());
	}

	@Test
	void theRegistryGivesTheServicesThatDeployAWSDL() throws Exception {
		answer(ServicesRegistry.INQUIRY_PATH, request -> request.contains("find_service")
				? "<serviceList xmlns=\"urn:uddi-org:api_v3\"><serviceInfos><serviceInfo serviceKey=\"uddi:a\"><name>Orders</name></serviceInfo><serviceInfo serviceKey=\"uddi:b\"><name>Stock</name></serviceInfo></serviceInfos></serviceList>"
				: "<serviceDetail xmlns=\"urn:uddi-org:api_v3\"><businessService serviceKey=\"uddi:a\"><name>Orders</name><bindingTemplates><bindingTemplate>"
						+ "<accessPoint useType=\"endPoint\">http://127.0.0.1/orders</accessPoint></bindingTemplate><bindingTemplate>"
						+ "<accessPoint useType=\"wsdlDeployment\">http://127.0.0.1/orders?wsdl</accessPoint></bindingTemplate></bindingTemplates></businessService>"
						+ "<businessService serviceKey=\"uddi:b\"><name>Stock</name></businessService></serviceDetail>");

		// No user or password is given to the registry client.
		List<Triple<String, String, String>> refs = new ServicesRegistry("127.0.0.1", port(), null, null).getServiceRefs();
		// Only Orders is returned: its second bindingTemplate has a wsdlDeployment access point,
		// whose URL is taken, while the endPoint one is passed over and Stock has no
		// bindingTemplates. The triple holds URL, name and service key.
		assertEquals(List.of(Triple.of("http://127.0.0.1/orders?wsdl", "Orders", "uddi:a")), refs);
		// The second request asks in one call for the details of both keys that find_service
		// listed, in list order.
		assertTrue(m_requests.get(1).contains("<serviceKey>uddi:a</serviceKey><serviceKey>uddi:b</serviceKey>"));
	}
}
