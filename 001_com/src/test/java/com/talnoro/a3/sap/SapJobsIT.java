/*
 * Runs the SAP plug-in's jobs inside the built product once per class and checks what they print.
 * runTheJobs writes SapStandIn settings with the ADDR structure, Z_ECHO, Z_COPY_ADDRESS and
 * MATMAS05. It then has ProductHarness.launch run inProduct in the product, with the settings path
 * as a system property and the Erp directory as its argument. inProduct builds the project, prints
 * the schemas and the sync result, and runs three tests, printing each run's result under a label.
 * The @Test methods only search that shared output for those labelled lines.
 */
package com.talnoro.a3.sap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.talnoro.ghTester.ProductHarness.bind;
import static com.talnoro.ghTester.ProductHarness.create;
import static com.talnoro.ghTester.ProductHarness.expected;
import static com.talnoro.ghTester.ProductHarness.field;
import static com.talnoro.ghTester.ProductHarness.message;

import com.sun.net.httpserver.HttpServer;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.ProductHarness;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.ReceiveReplyActionDefinition;
import com.talnoro.ghTester.gui.ReceiveReplyActionProperties;
import com.talnoro.ghTester.gui.SendRequestActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceSyncTarget;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncWorker;
import com.talnoro.sap.JCo.JCoInvocation;
import com.talnoro.sap.component.SAPServiceComponent;
import com.talnoro.sap.utils.BAPI;
import com.talnoro.sap.utils.BusinessObject;
import com.talnoro.sap.utils.IDoc;
import com.talnoro.sap.utils.RFC;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.type.NativeTypes;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SAP plug-in's jobs in the built product, on a project made by New project's code with an
 * SAP system definition, an SAP service component bound to it and tests run as RunTests runs
 * them, against the SAP stand-in (two functions, a structure and an IDoc type) and a directory of
 * the integration server on loopback.
 */
class SapJobsIT {

	@TempDir
	static Path temp;

	/**
	 * The whole output of the product run, written once and read by every test.
	 */
	private static String output;

	@BeforeAll
	static void runTheJobs() throws Exception {
		final Path settings = temp.resolve("sap.xml");
		Files.writeString(settings, "<sap-standin><system host='*'>"
				+ "<structure name='ADDR'><field name='CITY' type='CHAR' length='20'/><field name='STREET' type='CHAR' length='30'/></structure>"
				+ "<function name='Z_ECHO'><import name='TEXT' type='CHAR' length='20'/><export name='ECHO' type='CHAR' length='20'/>"
				+ "<copy from='TEXT' to='ECHO'/></function>"
				+ "<function name='Z_COPY_ADDRESS'><import name='ADDRESS' structure='ADDR'/><export name='COPY' structure='ADDR'/>"
				+ "<copy from='ADDRESS' to='COPY'/></function>"
				+ "<idoc type='MATMAS05' message='MATMAS' description='Material master'><segment name='E1MARAM' definition='E2MARAM005' "
				+ "description='Material' min='1' max='1'><field name='MATNR' type='CHAR' length='18'/></segment></idoc></system></sap-standin>");
		final Object[] result = ProductHarness.launch(temp, SapJobsIT.class, List.of("-Dsap.standin.settings=" + settings),
				temp.resolve("Erp").toString());
		output = (String) result[1];
		// result[0] holds the exit code and result[1] the output. A non-zero exit fails the setup
		// and shows the output, so no test runs against a failed launch.
		assertEquals(0, result[0], output);
	}

	@Test
	void aTestCallsTwoFunctionsAndAWrongNameFailsItsStep() {
		assertTrue(output.contains("rfc run: 0"), output);
		// Counts occurrences by splitting: two passed validations give three pieces, and three
		// minus one is 2. The Wrong test's failing step adds none, and the IDoc test's line begins
		// with Subscribe, so it does not match.
		assertEquals(2, output.split("Receive reply : Message validation passed").length - 1, output);
		// The Wrong test calls z_no_such_function, which the settings do not declare, so its run
		// returns 1 and its receive reply step logs the invocation error.
		assertTrue(output.contains("wrong run: 1"), output);
		assertTrue(output.contains("[Error] Receive reply : There was a problem invoking the SAP function"), output);
	}

	@Test
	void aPublishedIDocReachesTheSubscriberStep() {
		assertTrue(output.contains("idoc run: 0"), output);
		assertTrue(output.contains("Subscribe : Message validation passed"), output);
	}

	@Test
	void theSchemasHoldTheFunctionsAndIDocTypesPickedInTheComponent() {
		// Roots print sorted because printSchema collects them in a TreeSet; each picked function
		// gives one __INPUT root and one __OUTPUT root.
		assertTrue(output.contains("schema ERP: [Z_COPY_ADDRESS__INPUT, Z_COPY_ADDRESS__OUTPUT, Z_ECHO__INPUT, Z_ECHO__OUTPUT] warnings []"), output);
		assertTrue(output.contains("IDoc schema: [MATMAS05, MATMAS05_Package] warnings []"), output);
		// After the component drops Z_COPY_ADDRESS and is saved, the same schema ID keeps only
		// Z_ECHO's two roots.
		assertTrue(output.contains("schema ERP with one function: [Z_ECHO__INPUT, Z_ECHO__OUTPUT] warnings []"), output);
	}

	@Test
	void theSyncListsTheBapiAndTheIDocOperation() {
		// The sync gives the Echo BAPI, the MATMAS05 IDoc operation, the Material business object
		// and Orders, the business component that the directory server returns.
		assertTrue(output.contains("synchronised: [Echo operation_resource, MATMAS05 operation_resource, Material service_component_resource, "
				+ "Orders service_component_resource]"), output);
	}

	/** In the product. */
	public static int inProduct(String[] args) throws Exception {
		// The directory starts first because its port goes into the transport settings as
		// http_port. It is stopped once the sync has run.
		final HttpServer directory = directory();
		// args[0] is the Erp directory that runTheJobs passed to launch.
		final CmdLineProjectWorkspace workspace = ProductHarness.open(new File(args[0]), "Erp");
		final Project project = workspace.getProject();
		final IApplicationModel model = project.getApplicationModel();
		// the SAP system definition, as its configuration panel saves it
		final TransportDefinition transport = (TransportDefinition) create(project, "sap_rfc_transport");
		final Config settings = new SimpleXMLConfig();
		// progID GHTESTER is the program ID whose IDoc server the IDoc test's subscribe step
		// relies on, as the comment before that test says; tpname stays empty.
		for (String[] setting : new String[][] { { "Host", "localhost" }, { "SysNo", "00" }, { "Username", "alice" }, { "Password", "secret" },
				{ "ClientNo", "100" }, { "progID", "GHTESTER" }, { "gwHost", "" }, { "gwService", "" }, { "tpname", "" },
				{ "http_port", String.valueOf(directory.getAddress().getPort()) } }) {
			settings.set(setting[0], setting[1]);
		}
		transport.restoreTransportState(settings);
		// The definition goes under the physical root, and its ID is bound to the component below.
		final String physical = model.addItem(ApplicationModelRoot.PHYSICAL.getRootID(), "ERP server", transport).getID();
		// the service component with the functions, IDoc type and business object picked in its panels
		final SAPServiceComponent component = (SAPServiceComponent) create(project, "sap_service_component");
		// Each pick is built with setSelected(true); the printed schemas show both functions and
		// MATMAS05 taken in.
		component.setRFCs(List.of(new RFC.Builder().setFunction("Z_ECHO").setSelected(true).build(),
				new RFC.Builder().setFunction("Z_COPY_ADDRESS").setSelected(true).build()));
		component.setIDocs(List.of(new IDoc.Builder().setType("MATMAS05").setName("MATMAS").setSelected(true).build()));
		component.setBusinessObjects(List.of(new BusinessObject.Builder().setType("BUS1001").setName("Material")
				.setBAPIs(List.of(new BAPI.Builder().setMethodName("Echo").setFunction("Z_ECHO").setSelected(true).build())).setSelected(true).build()));
		// The component's ID serves as the transport ID of every test step, as the function
		// schema's ID, and as the base of the IDoc schema ID.
		final String logical = model.addItem(ApplicationModelRoot.LOGICAL.getRootID(), "ERP", component).getID();
		// Binds the logical component to the physical SAP definition, so steps that name the
		// component run against that system.
		bind(project, logical, physical);
		// Called after the model changes and before the schemas are read.
		ProductHarness.settle();

		printSchema(project, "schema ERP: ", logical);
		// The IDoc types have their own schema source, whose ID IDocSchemaNameUtils derives from
		// the component's ID.
		printSchema(project, "IDoc schema: ", IDocSchemaNameUtils.createSchemaSourceId(logical));
		// the schema follows the functions picked in the component
		component.setRFCs(List.of(new RFC.Builder().setFunction("Z_ECHO").setSelected(true).build()));
		// The changed component is saved to the model before its schema is printed again.
		model.saveEditableResource(logical, component);
		printSchema(project, "schema ERP with one function: ", logical);

		final SyncModel syncs = project.getSyncModel();
		final SyncSource source = syncs.getSource(logical);
		// Syncs only this component's source into the workspace. schedule then join lets the
		// worker finish before its objects are read.
		final SyncWorker sync = new SyncWorker(syncs, new SyncSource[] { source }, new WorkspaceSyncTarget(project), true, new ArrayList<>());
		sync.schedule();
		sync.join();
		final TreeSet<String> synchronised = new TreeSet<>();
		// Each item prints as its name and target type; the TreeSet sorts them so the check can
		// match one fixed string.
		for (SyncSourceItem item : syncs.getSyncObjectsForSource(source)) {
			synchronised.add(item.getName() + " " + item.getTargetType());
		}
		System.out.println("synchronised: " + synchronised);
		// Only the sync uses the directory, so it stops here, before the tests run.
		directory.stop(0);

		// Fills the ADDR structure field by field. Z_COPY_ADDRESS copies ADDRESS into COPY, which
		// the expected Exports below check.
		final MessageFieldNode address = message("ADDRESS", field("CITY", "Leeds"), field("STREET", "Park Row"));
		// One test with two send and receive pairs, in the order given, sharing one index into
		// functions, inputs and outputs.
		System.out.println("rfc run: " + ProductHarness.run(workspace, rfcTest(project, logical, "Rfc", new String[] { "z_echo", "z_copy_address" },
				new MessageFieldNode[] { message("Parameters", field("TEXT", "hello")), message("Parameters", address) },
				new MessageFieldNode[] { expected("Exports", expected("ECHO", "hello")),
						expected("Exports", expected("COPY", expected("CITY", "Leeds"), expected("STREET", "Park Row"))) })));
		// A single pair for a function the settings lack; its receive reply step expects an
		// Exports field.
		System.out.println("wrong run: " + ProductHarness.run(workspace, rfcTest(project, logical, "Wrong", new String[] { "z_no_such_function" },
				new MessageFieldNode[] { message("Parameters", field("TEXT", "hello")) }, new MessageFieldNode[] { expected("Exports") })));

		// an IDoc, made from the IDoc schema, published to the SAP system reaches the subscriber: the
		// IDoc server of the program ID
		final TestDefinition idocs = (TestDefinition) create(project, "test_resource");
		final PublishActionDefinition publish = new PublishActionDefinition(project);
		publish.getDefinitionProperties().setTransportID(logical);
		publish.getDefinitionProperties().setFormatter(SAPRFCMessageFormatter.FORMATTER_ID);
		final MessageFieldNode idoc = MessageFieldNodes.create();
		// Applies the MATMAS05 root of the IDoc schema, so the body has the ControlRecord and
		// E1MARAM nodes that the next two lines fill.
		MessageSchemaApplicator.apply(idoc, project.getSchemaProvider(), IDocSchemaNameUtils.createSchemaSourceId(logical), "MATMAS05",
				new DefaultMessageFieldNodeSettings(false, true, false, false, false, false), false);
		idoc.getChild("ControlRecord").getChild("MESTYP").setExpression("MATMAS", NativeTypes.STRING.getInstance());
		idoc.getChild("E1MARAM").getChild("MATNR").setExpression("4711", NativeTypes.STRING.getInstance());
		publish.getDefinitionProperties().setBody(idoc);
		idocs.getActionTree().addChild(publish.getRoot());
		final SubscribeActionDefinition subscribe = new SubscribeActionDefinition(project);
		subscribe.getDefinitionProperties().setTransportID(logical);
		subscribe.getDefinitionProperties().setFormatter(SAPRFCMessageFormatter.FORMATTER_ID);
		// Expects a MATMAS05 message that carries the same MATNR the publish step sets.
		subscribe.getDefinitionProperties().setBody(expected("MATMAS05", expected("E1MARAM", expected("MATNR", "4711"))));
		idocs.getActionTree().addChild(subscribe.getRoot());
		// Like the RFC tests, the IDoc test is added under the component and run by its ID.
		System.out.println("idoc run: " + ProductHarness.run(workspace, model.addItem(logical, "IDoc", idocs).getID()));
		// Returns 0 whatever the runs returned; their results reach the checks only through the
		// printed lines.
		return 0;
	}

	/**
	 * Prints the root names, sorted by a TreeSet so the line is the same on every run, followed by
	 * the warnings, which the checks expect to be empty.
	 */
	private static void printSchema(Project project, String title, String schemaId) {
		final Schema schema = project.getSchemaProvider().getSchema(schemaId);
		final TreeSet<String> roots = new TreeSet<>();
		for (Root root : schema.getRoots().getChildrenRO()) {
			roots.add(root.getName());
		}
		System.out.println(title + roots + " warnings " + schema.getWarnings());
	}

	/**
	 * The integration server's directory on loopback: one business component, Orders, that takes
	 * MATMAS05 IDocs, and no communication channels.
	 */
	private static HttpServer directory() throws Exception {
		// Port 0 lets the system pick a free port on loopback; inProduct reads it back through
		// getAddress.
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			final String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String body = "";
			// Requests are told apart by the operation name in the SOAP body. The query answers
			// with the single component ID BC_ORDERS, which the read request then describes.
			if (request.contains("BusinessComponentQueryRequest")) {
				body = "<r:BusinessComponentQueryResponse xmlns:r='http://sap.com/xi/BASIS'><CommunicationComponentID><PartyID/>"
						+ "<ComponentID>BC_ORDERS</ComponentID></CommunicationComponentID></r:BusinessComponentQueryResponse>";
			} else if (request.contains("BusinessComponentReadRequest")) {
				body = "<r:BusinessComponentReadResponse xmlns:r='http://sap.com/xi/BASIS'><BusinessComponent><CommunicationComponentID>"
						+ "<ComponentID>BC_ORDERS</ComponentID></CommunicationComponentID><Description>Orders</Description><InboundInterface>"
						+ "<Name>MATMAS.MATMAS05</Name><Namespace>urn:sap-com:document:sap:idoc:messages</Namespace></InboundInterface>"
						+ "</BusinessComponent></r:BusinessComponentReadResponse>";
			} else if (request.contains("CommunicationChannelQueryRequest")) {
				// An empty channel list, so the directory reports no communication channels.
				body = "<r:CommunicationChannelQueryResponse xmlns:r='http://sap.com/xi/BASIS'/>";
			}
			final byte[] bytes = ("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body>" + body + "</s:Body></s:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
			// A non-empty request that matches no case gets 404 with an empty SOAP body. An empty
			// request also has an empty body but gets 200, because the second condition fails.
			exchange.sendResponseHeaders(body.isEmpty() && !request.isEmpty() ? 404 : 200, bytes.length);
			// The length was already sent in the headers, so exactly bytes.length bytes are
			// written before the stream closes.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	/** A test of RFC calls, each a send request step and its receive reply step; returns its ID. */
	private static String rfcTest(Project project, String component, String name, String[] functions, MessageFieldNode[] inputs,
			MessageFieldNode[] outputs) throws Exception {
		final TestDefinition test = (TestDefinition) create(project, "test_resource");
		// inputs and outputs need at least as many entries as functions, or the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < functions.length; i++) {
			final SendRequestActionDefinition send = new SendRequestActionDefinition(project);
			final MessageDefinition request = send.getDefinitionProperties();
			request.setTransportID(component);
			request.setFormatter(SAPRFCMessageFormatter.FORMATTER_ID);
			// The body is named after the function plus INPUT_SUFFIX, and the reply expects the
			// same name with OUTPUT_SUFFIX, for example z_echo with each suffix.
			request.setBody(message(functions[i] + JCoInvocation.INPUT_SUFFIX, inputs[i]));
			test.getActionTree().addChild(send.getRoot());
			final ReceiveReplyActionDefinition receive = new ReceiveReplyActionDefinition(project);
			final ReceiveReplyActionProperties reply = (ReceiveReplyActionProperties) receive.getDefinitionProperties();
			// Links this receive to the send just added, so each reply is checked against its own
			// request.
			reply.setSendRequestID(send.getID());
			reply.setTransportID(component);
			reply.setFormatter(SAPRFCMessageFormatter.FORMATTER_ID);
			reply.setBody(expected(functions[i] + JCoInvocation.OUTPUT_SUFFIX, outputs[i]));
			test.getActionTree().addChild(receive.getRoot());
		}
		// The test is stored under the component, and the returned ID is what ProductHarness.run
		// is given.
		return project.getApplicationModel().addItem(component, name, test).getID();
	}
}
