package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.List;

/** Gives a message node the structure of a schema root. */
public final class MessageSchemaApplicator {

	private MessageSchemaApplicator() {
	}

	/**
	 * Rebuilds the node's children from the root of the schema (the first root when the ID is empty).
	 *
	 * @param retainContent true to keep the values of the children whose names the schema keeps
	 * @return true when the schema was applied
	 * @throws GHException when the schema or the root cannot be found or built
	 */
	public static boolean apply(final MessageFieldNode node, final SchemaProvider provider, final String schemaName, final String rootID,
			final MessageFieldNodeSettings settings, final boolean retainContent) throws GHException {
		final Schema schema = provider.getSchema(schemaName);
		if (schema == null) {
			throw new GHException("No schema " + schemaName);
		}
		final Root root = rootID == null || rootID.isEmpty() ? Schema.getFirstRoot(schema, null) : schema.getRoots().getChild(rootID);
		if (root == null) {
			throw new GHException("No root " + rootID + " in schema " + schemaName);
		}
		final List<MessageFieldNode> old = retainContent ? new ArrayList<MessageFieldNode>(node.getChildrenRO()) : null;
		node.removeAllChildren();
		try {
			MessageFieldNodeFactory.createNodeFromRoot(provider, node, schema, root, settings, MessageFieldNodeFactory.Mode.INCLUDE_GROUPS);
		} catch (final MessageFieldNodeSettings.FactoryException e) {
			throw new GHException(e.getMessage(), e);
		}
		if (old != null) {
			for (final MessageFieldNode child : node.getChildrenRO()) {
				for (final MessageFieldNode before : old) {
					if (before.getName() != null && before.getName().equals(child.getName()) && !child.isMessage()) {
						child.setExpression(before.getExpression(), child.getType());
						break;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Links the node and its children to the fields of the root, keeping their values; children
	 * that the root does not name are kept, or dropped if the params say so.
	 */
	public static boolean apply(final MessageFieldNode node, final MappingParams params) {
		final AssocDef ad = params.getRoot().asAssocDef();
		node.setSchemaName(params.getSchema().getName());
		MessageSchemaMapper.map(node, ad, params.getSchema(), params.isDiscardUnmatchedData());
		return true;
	}
}
