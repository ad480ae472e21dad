/*
 * Builds SAPRFCTransport instances from the config keys that the transport's config pane saves,
 * registers each with SAPUtils, and runs an RFC call, an IDoc conversion and an IDoc publish
 * against SapStandIn. The @BeforeAll step runs once for the class. It writes the XML settings that
 * declare Z_ECHO, MATMAS05 and ORDERS05, configures SapStandIn with them and creates the
 * destination provider context. Each test then builds its own transports, so the tests share only
 * that setup and the registered connections.
 */
package com.talnoro.a3.sap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.standin.SapStandIn;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.sap.JCo.DestinationProviderContext;
import com.talnoro.sap.JCo.JCoInvocation;
import com.talnoro.sap.idoc.IDocMarshaller;
import com.talnoro.sap.utils.SAPUtils;
import com.talnoro.utils.Waits;

/** An RFC call and an IDoc publish through the SAP RFC transport, against the JCo stand-in. */
class SAPRFCTransportTest {

	@TempDir
	static File dir;

	@BeforeAll
	static void standIn() throws Exception {
		File settings = new File(dir, "sap.xml");
		// Z_ECHO copies its TEXT import into its ECHO export, which the RFC test checks. MATMAS05
		// and ORDERS05 each declare one segment with min and max of 1, which the publish test and
		// the integer-field test fill.
		Files.writeString(settings.toPath(), "<sap-standin><system host='*'><function name='Z_ECHO'>"
				+ "<import name='TEXT' type='CHAR' length='20'/><export name='ECHO' type='CHAR' length='20'/>"
				+ "<copy from='TEXT' to='ECHO'/></function><idoc type='MATMAS05' message='MATMAS'>"
				+ "<segment name='E1MARAM' definition='E2MARAM005' min='1' max='1'><field name='MATNR' type='CHAR' length='18'/></segment>"
				+ "</idoc><idoc type='ORDERS05' message='ORDERS'><segment name='E1EDP01' definition='E2EDP01007' min='1' max='1'>"
				+ "<field name='MENGE' type='INT' length='10'/></segment></idoc></system></sap-standin>");
		SapStandIn.configure(settings);
		// Created here, before any test builds a transport or looks up a destination.
		DestinationProviderContext.createContext(null);
	}

	/** The settings as the transport's config pane saves them. */
	private static SAPRFCTransport transport(String user, String programId, String targetProgram) {
		Config config = new SimpleXMLConfig();
		// The publish test pairs a transport whose progID is GHTESTER with one whose tpname is
		// GHTESTER; the other tests leave both empty.
		for (String[] setting : new String[][] { { "Host", "localhost" }, { "SysNo", "00" }, { "Username", user }, { "Password", "secret" },
				{ "ClientNo", "100" }, { "progID", programId }, { "gwHost", "" }, { "gwService", "" }, { "tpname", targetProgram } }) {
			config.set(setting[0], setting[1]);
		}
		SAPRFCTransport transport = new SAPRFCTransport(config);
		// Each transport is registered before any request is sent or any destination is looked up
		// through its connection ID.
		SAPUtils.registerTransport(transport);
		return transport;
	}

	@Test
	void rfcCallAnswersWithTheExportsOfTheFunction() throws Exception {
		SAPRFCTransport transport = transport("user", "", "");

		Message parameters = new DefaultMessage();
		parameters.add(new MessageField("TEXT", "hello"));
		Message body = new DefaultMessage();
		body.add(new MessageField("Parameters", parameters));
		CompletableFuture<TransportEvent> reply = new CompletableFuture<>();
		// toInputMessage turns the Parameters body into the request for z_echo. The lower-case
		// name still reaches Z_ECHO, as the ECHO export in the reply shows.
		transport.sendRequest(null, JCoInvocation.toInputMessage("z_echo", null, null, body), null, new TransportListener() {
			@Override
			public void onMessage(TransportEvent event) {
				// The reply arrives on the listener's thread, so the future hands it over to the
				// test thread.
				reply.complete(event);
			}

			@Override
			public void destroy() {
			}
		}, null, null);

		// Waits at most 20 seconds; if no reply arrives, get throws a TimeoutException and the
		// test fails instead of hanging.
		TransportEvent event = reply.get(20, TimeUnit.SECONDS);
		assertNull(event.getError());
		A3Message answer = event.getMessage();
		// The reply is named after the function as sent, plus OUTPUT_SUFFIX.
		assertEquals("z_echo" + JCoInvocation.OUTPUT_SUFFIX, answer.getName());
		Message exports = (Message) answer.getBody().get("Exports").getValue();
		assertEquals("hello", exports.get("ECHO").getValue());
	}

	/** An integer field of an IDoc keeps its value in the message made from it. */
	@Test
	void integerFieldOfAnIDocKeepsItsValueInTheMessage() throws Exception {
		SAPRFCTransport transport = transport("user", "", "");
		IDocRepository repository = JCoIDoc.getIDocRepository(JCoDestinationManager.getDestination(transport.getConnectionID()));
		IDocDocument order = JCoIDoc.getIDocFactory().createIDocDocument(repository, "ORDERS05");
		order.getRootSegment().addChild("E1EDP01").setValue("MENGE", "42");

		// MENGE is declared INT in the settings, so its value may come back as a number;
		// String.valueOf lets the check pass either way.
		Message item = (Message) IDocMarshaller.toA3Message(0, order).getBody().get("E1EDP01").getValue();
		assertEquals("42", String.valueOf(item.get("MENGE").getValue()));
	}

	/** An IDoc published through one transport reaches the IDoc server of another. */
	@Test
	void publishedIDocIsReceivedByTheSubscribingTransport() throws Exception {
		SAPRFCTransport subscriber = transport("receiver", "GHTESTER", "");
		SAPRFCTransport publisher = transport("sender", "", "GHTESTER");
		Config subscribe = new SimpleXMLConfig();
		// Nothing has been published yet, so this first receive, with the short wait, must come
		// back null; the later receive uses the same subscribe config.
		assertNull(subscriber.receive(null, subscribe, null, Waits.fromNowFor(10)));

		Message control = new DefaultMessage();
		control.add(new MessageField("MESTYP", "MATMAS"));
		Message material = new DefaultMessage();
		material.add(new MessageField("MATNR", "4711"));
		Message body = new DefaultMessage();
		body.add(new MessageField("ControlRecord", control));
		body.add(new MessageField("E1MARAM", material, "Material__E1MARAM"));
		A3Message idoc = new A3Message(new DefaultMessage(), body);
		// The name picks the MATMAS05 type from the settings, and MESTYP in the control record
		// gives its MATMAS message type.
		idoc.setName("MATMAS05");
		publisher.publish(null, idoc, null, null);

		A3Message received = subscriber.receive(null, subscribe, null, Waits.fromNowFor(10000));
		// Reinitialised straight after the receive, before any assert can end the test.
		subscriber.reinitialise();
		assertEquals("MATMAS05", received.getName());
		Message segment = (Message) received.getBody().get("E1MARAM").getValue();
		assertEquals("4711", segment.get("MATNR").getValue());
		assertEquals("MATMAS", ((Message) received.getBody().get("ControlRecord").getValue()).get("MESTYP").getValue());
	}
}
