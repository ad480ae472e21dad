/*
 * Writes WSDL documents to a temporary folder and reads them through the WSDL schema source. The
 * first test uses a document-literal WSDL with one request-reply operation whose messages point at
 * elements of an embedded XML Schema. It checks the root IDs the inbound and outbound selectors
 * pick, that a message part resolves to its element's definition, and the SOAP properties and
 * formatter name the SOAP utilities derive. The second test writes a WSDL that imports another
 * WSDL, a local schema whose include chain loops back on itself, and a schema on a web address. It
 * then checks which project-relative references the source reports.
 */
package com.talnoro.a3.soap.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.a3.messagetype.InteractionBasedRootSelector;
import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.URISchemaSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A WSDL read into its schema, its roots chosen by interaction, and its SOAP properties looked up as the recorder does. */
class WSDLSchemaSourceTest {

	/**
	 * One operation, getQuote, takes message GetQuoteIn carrying element GetQuote and returns
	 * GetQuoteOut carrying element Quote. The binding is SOAP in document style with literal
	 * bodies, one SOAP action and one port address.
	 */
	private static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/'"
			+ " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
			+ " xmlns:tns='urn:quotes' targetNamespace='urn:quotes'>"
			+ "<types><xsd:schema targetNamespace='urn:quotes' elementFormDefault='qualified'>"
			+ "<xsd:element name='GetQuote'><xsd:complexType><xsd:sequence>"
			+ "<xsd:element name='symbol' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:element>"
			+ "<xsd:element name='Quote'><xsd:complexType><xsd:sequence>"
			+ "<xsd:element name='price' type='xsd:double'/></xsd:sequence></xsd:complexType></xsd:element>"
			+ "</xsd:schema></types>"
			+ "<message name='GetQuoteIn'><part name='body' element='tns:GetQuote'/></message>"
			+ "<message name='GetQuoteOut'><part name='body' element='tns:Quote'/></message>"
			+ "<portType name='Quotes'><operation name='getQuote'><input message='tns:GetQuoteIn'/>"
			+ "<output message='tns:GetQuoteOut'/></operation></portType>"
			+ "<binding name='QuotesSoap' type='tns:Quotes'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
			+ "<operation name='getQuote'><soap:operation soapAction='urn:getQuote'/>"
			+ "<input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation></binding>"
			+ "<service name='QuoteService'><port name='QuotePort' binding='tns:QuotesSoap'>"
			+ "<soap:address location='http://localhost:8080/quotes'/></port></service></definitions>";

	@Test
	void readsOperationsAsRootsWithTheirSoapProperties(@TempDir final Path dir) throws Exception {
		final Path wsdl = dir.resolve("quotes.wsdl");
		Files.write(wsdl, WSDL.getBytes(StandardCharsets.UTF_8));
		final SimpleXMLConfig config = new SimpleXMLConfig();
		config.set(URISchemaSource.ID, "quotes");
		config.set(URISchemaSource.LOCATION, wsdl.toUri().toString());

		// The source is built straight from the config, and refresh parses the file and returns
		// the schema.
		final Schema schema = new WSDLSchemaSource(config, null).refresh(null);

		// The inbound selector picks the operation's input message as root, and the outbound
		// selector picks its output.
		final Root request = new InteractionBasedRootSelector(MessagingInteraction.INBOUND).getRoot(schema);
		final Root reply = new InteractionBasedRootSelector(MessagingInteraction.OUTBOUND).getRoot(schema);
		// The root ID joins operation name, direction and message name with double underscores:
		// getQuote, INPUT, GetQuoteIn.
		assertEquals("getQuote__INPUT__GetQuoteIn", request.getID());
		assertEquals("getQuote__OUTPUT__GetQuoteOut", reply.getID());

		// The part's element resolves to the definition read from the embedded XML Schema.
		final AssocDef part = schema.getDefinitions().getChild(reply.getID()).getChildrenRO().iterator().next();
		// The part is named after its element, Quote, not after the part name "body".
		assertEquals("Quote", part.getName());
		final Definition quote = part.getReferencedDefinition();
		assertNotNull(quote);
		assertEquals("price", quote.getChildrenRO().iterator().next().getName());

		// Properties are found by the request root's ID. Keys pair a WSDL element kind with an
		// attribute, as "port:address" for the port's soap:address location.
		final Map<String, SchemaProperty> properties = SOAPUtils.getSchemaProperties(schema, request.getID());
		assertEquals("http://localhost:8080/quotes", properties.get("port:address").getValue());
		assertEquals("QuotesSoap", properties.get("binding").getValue());
		assertEquals("urn:getQuote", properties.get("operation:SoapAction").getValue());
		// The formatter name is derived from these properties; document style with literal bodies
		// gives "doc_lit".
		assertEquals("doc_lit", SOAPUtils.getFormatter(properties));
	}

	@Test
	void theProjectFilesThatAWsdlImportsAreItsReferencesAndOthersAreNot(@TempDir final Path dir) throws Exception {
		final String xsd = "http://www.w3.org/2001/XMLSchema";
		// The WSDL names three locations: a WSDL import in a subfolder, a schema import beside it,
		// and a schema import at an http address outside the project folder.
		Files.writeString(dir.resolve("svc.wsdl"), "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:xsd='" + xsd + "'>"
				+ "<import namespace='urn:b' location='parts/base.wsdl'/>"
				+ "<types><xsd:schema><xsd:import namespace='urn:t' schemaLocation='types.xsd'/>"
				+ "<xsd:import namespace='urn:w' schemaLocation='http://example.com/web.xsd'/></xsd:schema></types></definitions>");
		Files.createDirectory(dir.resolve("parts"));
		Files.writeString(dir.resolve("parts/base.wsdl"), "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/'/>");
		// types.xsd and common.xsd include each other, so the lookup ending with each listed once
		// shows a file already seen is not followed again.
		Files.writeString(dir.resolve("types.xsd"), "<xsd:schema xmlns:xsd='" + xsd + "'><xsd:include schemaLocation='common.xsd'/></xsd:schema>");
		Files.writeString(dir.resolve("common.xsd"), "<xsd:schema xmlns:xsd='" + xsd + "'><xsd:include schemaLocation='types.xsd'/></xsd:schema>");
		final SimpleXMLConfig config = new SimpleXMLConfig();
		config.set(URISchemaSource.ID, "svc");
		config.set(URISchemaSource.LOCATION, dir.resolve("svc.wsdl").toUri().toString());

		// References are asked for relative to the project folder's URI.
		final Set<String> references = new WSDLSchemaSource(config, null).getInProjectFileReferences(dir.toUri());

		// Paths come back relative to the project folder, common.xsd is reached only through
		// types.xsd's include, and neither the web schema nor the WSDL's own file is listed.
		assertEquals(Set.of("parts/base.wsdl", "types.xsd", "common.xsd"), references);
	}
}
