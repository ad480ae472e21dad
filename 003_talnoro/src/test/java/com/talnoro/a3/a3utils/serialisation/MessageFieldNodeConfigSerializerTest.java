/*
 * Builds a subscriber tree: an optional id with a disabled filter, a repeating "lines" node
 * holding a null note with rule lookup off, and a publisher text field with a node formatter and
 * field expander properties. The tree is saved with MessageFieldNodeConfigSerializer into a
 * SimpleXMLConfig, written to XML text, loaded back and restored into a new subscriber node.
 * assertSameTree compares both trees property by property and recursively. Further checks cover
 * node kind, expander properties, value versus expression and the filter's contents.
 */
package com.talnoro.a3.a3utils.serialisation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.type.NativeTypes;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** A node tree stored the way an action stores its message, written out as XML, and read back. */
class MessageFieldNodeConfigSerializerTest {

	@Test
	void storedTreeReadsBackTheSameThroughXml() throws Exception {
		final MessageFieldNode root = SubscriberMessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
		root.setSchemaName("orders.xsd");
		// The expression mixes a tag reference with the XML special characters <, & and >, so the
		// text round trip must escape and unescape them.
		final MessageFieldNode id = SubscriberMessageFieldNodes.create("id", "%%orderId%% <&>", NativeTypes.STRING.getInstance());
		id.setOptional(true);
		final EqualityAction filter = new EqualityAction();
		filter.setExpression("%%orderId%%");
		filter.setEnabled(false);
		id.getFilterActionGroup().add(filter);
		final MessageFieldNode lines = SubscriberMessageFieldNodes.create("lines", NativeTypes.MESSAGE.getInstance());
		lines.setRepeatingNode(true);
		final MessageFieldNode note = SubscriberMessageFieldNodes.create("note", NativeTypes.STRING.getInstance());
		note.setIsNull(true);
		note.setRuleLookupEnabled(false);
		// Built by MessageFieldNodes, unlike its siblings. Its plain text "<a/>" is checked later
		// to come back as a value.
		final MessageFieldNode text = MessageFieldNodes.create("text", "<a/>", NativeTypes.STRING.getInstance());
		text.setNodeFormatter("xml");
		// Expander id XML_EXPANDER with schema and root "order". The restore must give these back
		// and mark the node expanded.
		final FieldExpanderProperties expander = new FieldExpanderProperties(null, "XML_EXPANDER");
		expander.setSchemaName("orders.xsd");
		expander.setRoot("order");
		text.setFieldExpanderProperties(expander);
		root.addChild(id);
		root.addChild(lines);
		lines.addChild(note);
		root.addChild(text);

		final Config stored = new SimpleXMLConfig();
		MessageFieldNodeConfigSerializer.saveState(root, stored);
		stored.setName("bodyMessage");
		final SimpleXMLConfig read = new SimpleXMLConfig();
		// The config is written to bytes, decoded as UTF-8 and parsed into a fresh config, so the
		// restore reads only what survived as text.
		read.load(new String(((SimpleXMLConfig) stored).saveToBytes(false), StandardCharsets.UTF_8));

		final MessageFieldNode copy = SubscriberMessageFieldNodes.create();
		// The tree is restored into a new, empty subscriber node using the default deserialisation
		// context.
		MessageFieldNodeConfigSerializer.restoreState(copy, read, DeserialisationContextFactory.createDefaultContext());

		assertSameTree(root, copy);
		assertFalse(copy.getChild(0).isPublisher(), "children are made of the kind of the node read into");
		assertEquals("XML_EXPANDER", copy.getChild(2).getFieldExpanderProperties().getId());
		assertEquals("order", copy.getChild(2).getFieldExpanderProperties().getRoot());
		assertTrue(copy.getChild(2).isExpanded());
		// The text field's content comes back through getValue. The id's tag expression comes back
		// with a null value.
		assertEquals("<a/>", copy.getChild(2).getValue(), "a text value comes back as a value");
		assertNull(copy.getChild(0).getValue(), "an expression comes back as an expression");
		final EqualityAction filterRead = (EqualityAction) copy.getChild(0).getFilterActionGroup().get(0);
		assertEquals("%%orderId%%", filterRead.getExpression());
		assertFalse(filterRead.isEnabled());
	}

	/**
	 * Compares name, type, expression, flags, schema name, formatter and child count, then
	 * recurses into each child pair. Action groups are compared only by size, so action contents
	 * are checked separately, as with the filter.
	 */
	private static void assertSameTree(final MessageFieldNode expected, final MessageFieldNode actual) {
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getType().getType(), actual.getType().getType(), expected.getName());
		assertEquals(expected.getExpression(), actual.getExpression(), expected.getName());
		assertEquals(expected.isNull(), actual.isNull(), expected.getName());
		assertEquals(expected.isOptional(), actual.isOptional(), expected.getName());
		assertEquals(expected.isRepeatingNode(), actual.isRepeatingNode(), expected.getName());
		assertEquals(expected.isRuleLookupEnabled(), actual.isRuleLookupEnabled(), expected.getName());
		assertEquals(expected.getSchemaName(), actual.getSchemaName(), expected.getName());
		assertEquals(expected.getNodeFormatter(), actual.getNodeFormatter(), expected.getName());
		assertEquals(expected.getFieldActionGroup().size(), actual.getFieldActionGroup().size(), expected.getName());
		assertEquals(expected.getFilterActionGroup().size(), actual.getFilterActionGroup().size(), expected.getName());
		assertEquals(expected.getChildCount(), actual.getChildCount(), expected.getName());
		for (int i = 0; i < expected.getChildCount(); i++) {
			// Each restored child must point back to the restored parent, not merely exist.
			assertEquals(actual, actual.getChild(i).getParent());
			assertSameTree(expected.getChild(i), actual.getChild(i));
		}
	}
}
