/*
 * Reads the order.xsd resource through an XSDSchemaSource, wrapped in a CachingSchemaSource and
 * added to a DefaultSchemaProvider. The first test checks the schema model read from it: roots,
 * the definitions they reference, attributes with their scalar types, facets, occurrence bounds,
 * and a save and restore through SimpleXMLConfig. The second builds a message from the "order"
 * root with MessageSchemaApplicator and validates it with MessageSchemaValidator. The third writes
 * a broken XSD to a temporary folder, checks the errors a SchemaWarningHandler collects, then
 * replaces the file and marks the source stale so the next read parses it again.
 */
package com.talnoro.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.schema.spi.xsd.XSDSchemaSource;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;
import com.talnoro.type.NativeTypes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XSDSchemaSourceTest {

	/**
	 * The id set here is the name the provider looks the schema up by. The location is the URI the
	 * XSD is read from.
	 */
	private static SchemaSource source(final String id, final String uri) {
		final SimpleXMLConfig config = new SimpleXMLConfig();
		config.set(URISchemaSource.ID, id);
		config.set(URISchemaSource.DISPLAY_NAME, id + ".xsd");
		config.set(URISchemaSource.LOCATION, uri);
		return new CachingSchemaSource(new XSDSchemaSource(config, null));
	}

	@Test
	void anXsdReadThroughItsSourceGivesRootsDefinitionsAndScalars() throws Exception {
		final SchemaProvider provider = new DefaultSchemaProvider();
		// The classpath resource is given to the source as a URI string.
		provider.addSource(source("order", getClass().getResource("order.xsd").toURI().toString()));

		final Schema schema = provider.getSchema("order");
		assertNotNull(schema);
		assertEquals("urn:test:order", schema.getTargetNamespace());
		// The roots list both the "order" element and the named complex type "line", in that
		// order.
		assertEquals(List.of("order", "line"), names(schema.getRoots().getChildrenRO()));
		assertEquals(List.of("order"), provider.getSchemasOfType(XMLSchemaSourceConstants.XML_SCHEMA_TYPE));

		final Root order = schema.getRoots().getChild("order");
		final Definition orderDef = order.asAssocDef().getReferencedDefinition();
		// The attribute "id" comes first among the children, ahead of the elements "status",
		// "placed" and "line".
		assertEquals(List.of("id", "status", "placed", "line"), names(orderDef.getChildrenRO()));

		final AssocDef id = orderDef.getChild("id");
		assertEquals("attribute", id.getMetaType());
		// typeOf finds the field's scalar by its ID and converts the scalar's core id; for "id"
		// the result is the native LONG type.
		assertSame(NativeTypes.LONG.getInstance(), typeOf(schema, id));

		final AssocDef status = orderDef.getChild("status");
		// Facet values are held as strings, so the length limit reads as "4". The two enumeration
		// facets are kept as separate restrictions.
		assertEquals("4", status.getRestrictionsChild().getRestrictionOfFacetType(ConstrainingFacet.MAXLENGTH).getValue());
		assertEquals(2, status.getRestrictionsChild().getRestrictionsOfFacetType(ConstrainingFacet.ENUMERATION).size());

		final AssocDef placed = orderDef.getChild("placed");
		// A minOccurs of 0 makes "placed" optional, which is why the second test's message leaves
		// it out.
		assertEquals(0, placed.getMinOccurs());
		assertSame(NativeTypes.DATETIME.getInstance(), typeOf(schema, placed));

		final AssocDef line = orderDef.getChild("line");
		assertEquals(-1, line.getMaxOccurs());
		// the named complex type is one definition, shared by the field and by the "line" root
		assertSame(line.getReferencedDefinition(), schema.getRoots().getChild("line").asAssocDef().getReferencedDefinition());
		assertSame(NativeTypes.INT.getInstance(), typeOf(schema, line.getReferencedDefinition().getChild("qty")));

		// a saved schema reads back whole, as fixed sources and performance engines read it
		final SimpleXMLConfig saved = new SimpleXMLConfig();
		// The restore reads the saved config back from its text form, so the round trip goes
		// through serialisation rather than reusing the same object.
		Schema.saveState(schema, saved);
		final Schema restored = Schema.restoreState(SimpleXMLConfig.create(
				new java.io.ByteArrayInputStream(saved.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8))));
		assertEquals("4", restored.getRoots().getChild("order").asAssocDef().getReferencedDefinition().getChild("status")
				.getRestrictionsChild().getRestrictionOfFacetType(ConstrainingFacet.MAXLENGTH).getValue());
	}

	@Test
	void aMessageIsBuiltFromARootAndAnExtraFieldFailsValidation() throws Exception {
		final SchemaProvider provider = new DefaultSchemaProvider();
		provider.addSource(source("order", getClass().getResource("order.xsd").toURI().toString()));
		// The message starts as an empty, unnamed node that apply then fills in.
		final MessageFieldNode message = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());

		// Builds the children of the "order" root of the "order" schema onto the message and
		// reports success with true.
		assertTrue(MessageSchemaApplicator.apply(message, provider, "order", "order", MessageFieldNodeSettings.NONE, false));
		// the optional "placed" is left out; "line" is built with its two required fields
		assertEquals(List.of("id", "status", "line"), nodeNames(message));
		// Index 2 is "line", because the optional "placed" was skipped. Its second child, "qty",
		// has the INT core type.
		assertEquals(List.of("sku", "qty"), nodeNames(message.getChild(2)));
		assertSame(NativeTypes.INT.getInstance(), message.getChild(2).getChild(1).getCoreType());

		// "colour" is not in the schema, so validation marks it as not matching while "status"
		// stays matching.
		message.getChild(2).addChild(MessageFieldNodes.create("colour", NativeTypes.STRING.getInstance()));
		MessageSchemaValidator.validate(message, provider);
		assertTrue(message.getChild(1).isMatchesSchema());
		assertFalse(message.getChild(2).getChild(2).isMatchesSchema());
	}

	/**
	 * Collects the names of the node's direct children in order.
	 */
	private static List<String> nodeNames(final MessageFieldNode node) {
		final List<String> ret = new ArrayList<String>();
		for (final MessageFieldNode child : node.getChildrenRO()) {
			ret.add(child.getName());
		}
		return ret;
	}

	@Test
	void aBrokenXsdGivesNoSchemaAndAnErrorThenItsRepairIsReadOnceStale(@TempDir final Path dir) throws Exception {
		final Path xsd = dir.resolve("broken.xsd");
		// The root element is never closed and the element refers to an undefined type, so reading
		// it fails.
		Files.writeString(xsd, "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a' type='xs:nothing'/>");
		final SchemaProvider provider = new DefaultSchemaProvider();
		final SchemaSource source = source("broken", xsd.toUri().toString());
		provider.addSource(source);

		final SchemaWarningHandler handler = new SchemaWarningHandler(null);
		final Schema schema = provider.getSchema("broken", handler);
		// Reading the broken file gives either no schema or a warning text. In both cases the
		// handler holds at least one entry.
		assertTrue(schema == null || !handler.toString().isEmpty());
		assertFalse(handler.getEntries().isEmpty());

		// Overwrites the broken file with the valid order.xsd. Marking the source stale makes the
		// caching source read the file again instead of keeping its earlier result.
		Files.copy(getClass().getResourceAsStream("order.xsd"), xsd, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		source.setStale();
		final SchemaWarningHandler second = new SchemaWarningHandler(null);
		// The repaired file gives the two roots, "order" and "line", with no warnings. An id with
		// no source gives null.
		assertEquals(2, provider.getSchema("broken", second).getRoots().getChildCount());
		assertEquals("", second.toString());
		assertNull(provider.getSchema("unknown"));
	}

	/**
	 * Looks up the field's scalar in the schema by the field's ID and converts the scalar's core
	 * id to a native type.
	 */
	private static com.talnoro.type.Type typeOf(final Schema schema, final AssocDef field) {
		return AssocDef.convertSchemaTypeToPrimitive(schema.getScalars().getChild(field.getID()).getCoreID());
	}

	/**
	 * Collects the names of the schema elements in iteration order, for comparison with expected
	 * lists.
	 */
	private static List<String> names(final Iterable<? extends SchemaElement<?>> elements) {
		final List<String> ret = new ArrayList<String>();
		for (final SchemaElement<?> e : elements) {
			ret.add(e.getName());
		}
		return ret;
	}
}
