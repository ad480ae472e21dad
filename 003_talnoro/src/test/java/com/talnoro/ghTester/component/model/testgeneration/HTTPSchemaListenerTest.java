/*
 * Checks that HTTPSchemaListener, when schema properties are applied, writes the SOAP action into
 * a SOAPAction header under httpDetails/httpHeaders of the given node. Applying a new action must
 * update an existing header whatever the case of its name, rather than add a second one.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SoapSchemaListener;
import com.talnoro.type.NativeTypes;

import org.junit.jupiter.api.Test;

/** The SOAP action of the operation applied goes into the HTTP headers of a generated test. */
class HTTPSchemaListenerTest {

	private static SchemaProperties soapAction(final String action) {
		final SchemaProperties properties = new SchemaProperties();
		properties.add(new SchemaProperty("port:address", "http://localhost:8080/pay"));
		properties.add(new SchemaProperty(SoapSchemaListener.SOAP_ACTION_PROPERTY, action));
		return properties;
	}

	@Test
	void soapActionWrittenIntoTheHeaderFieldOfAnyCase() {
		final MessageFieldNode header = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		final HTTPSchemaListener listener = new HTTPSchemaListener(header);
		listener.schemaPropertiesApplied(soapAction("urn:pay"));
		// The single child asserted next shows that this call returns the httpHeaders node the
		// listener made, rather than a new one.
		final MessageFieldNode headers = MessageSchemaPropertyListener.getOrCreateChildMessage(header, new String[] { "httpDetails", "httpHeaders" });
		assertEquals(1, headers.getChildrenRO().size());
		assertEquals("SOAPAction", headers.getChildrenRO().get(0).getName());
		assertEquals("urn:pay", headers.getChildrenRO().get(0).getExpression());

		// Renaming to lower case checks that the header is matched by name without regard to case:
		// the new action replaces the value and the count stays 1.
		headers.getChildrenRO().get(0).setName("soapaction");
		listener.schemaPropertiesApplied(soapAction("urn:refund"));
		assertEquals(1, headers.getChildrenRO().size());
		assertEquals("urn:refund", headers.getChildrenRO().get(0).getExpression());
	}
}
