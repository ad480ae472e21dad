package com.talnoro.schema.mapping;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;

import java.util.ArrayList;

/** Links the nodes of a message to the fields of its schema, found by name. */
public final class MessageSchemaMapper {

	private MessageSchemaMapper() {
	}

	/**
	 * Links the node and its descendants to the schema that the node names, at the root that its
	 * field or name gives.
	 */
	public static void mapToSchema(final SchemaProvider provider, final MessageFieldNode node) {
		if (node == null || node.getSchemaName() == null) {
			return;
		}
		final Schema schema = provider.getSchema(node.getSchemaName());
		if (schema == null) {
			return;
		}
		final String rootID = node.getAssocDef() != null ? node.getAssocDef().getID() : node.getName();
		final Root root = Schema.getNearestRoot(schema, rootID);
		if (root != null) {
			map(node, root.asAssocDef(), schema, false);
		}
	}

	/** Gives the received node and its descendants the schema links of the expected ones. */
	public static void mapToExpectedSchema(final MessageFieldNode expected, final MessageFieldNode received,
			final MessageFormatter formatter) {
		if (expected == null || received == null) {
			return;
		}
		received.setSchemaName(expected.getSchemaName());
		received.setAssocDef(expected.getAssocDef());
		if (received.getMetaType() == null) {
			received.setMetaType(expected.getMetaType());
		}
		for (final MessageFieldNode child : received.getChildrenRO()) {
			final MessageFieldNode match = byName(expected, child.getName());
			if (match != null) {
				mapToExpectedSchema(match, child, formatter);
			}
		}
	}

	public static void mapToExpectedSchema(final MessageFieldNode expected, final MessageFieldNode received) {
		mapToExpectedSchema(expected, received, null);
	}

	/** Maps the header and body of the received envelope to those expected. */
	public static void mapToExpectedSchema(final FormattedEnvelope expected, final Envelope<MessageFieldNode> received) {
		mapToExpectedSchema(expected.getHeader(), received.getHeader(), null);
		mapToExpectedSchema(expected.getBody(), received.getBody(), null);
	}

	/** Links the node to the field and its children to the fields of the field's definition. */
	static void map(final MessageFieldNode node, final AssocDef ad, final Schema schema, final boolean discardUnmatched) {
		node.setAssocDef(ad);
		node.setMatchesSchema(true);
		final Definition definition = ad.getReferencedDefinition();
		if (definition == null) {
			node.setCoreType(MessageFieldNodeFactory.scalarType(schema, ad));
			return;
		}
		for (final MessageFieldNode child : new ArrayList<MessageFieldNode>(node.getChildrenRO())) {
			final AssocDef childAD = definition.getChild(child.getName());
			if (childAD != null) {
				map(child, childAD, schema, discardUnmatched);
			} else if (discardUnmatched) {
				child.remove();
			} else {
				child.setMatchesSchema(false);
			}
		}
	}

	private static MessageFieldNode byName(final MessageFieldNode parent, final String name) {
		for (final MessageFieldNode child : parent.getChildrenRO()) {
			if (child.getName() != null && child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}
}
