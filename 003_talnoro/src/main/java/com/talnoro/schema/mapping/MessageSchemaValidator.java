package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.utils.ObservableMap;

/**
 * Marks the nodes of a message that do not match the fields they are linked to: children that the
 * field's definition does not name, fields that occur fewer or more times than it allows.
 */
public final class MessageSchemaValidator {

	private MessageSchemaValidator() {
	}

	public static void validate(final MessageFieldNode node, final SchemaProvider provider) {
		validate(node, provider, null);
	}

	/** @param info what the message is shown with; the number of mismatches is put under "schemaErrors" */
	@SuppressWarnings("unchecked")
	public static void validate(final MessageFieldNode node, final SchemaProvider provider, final ObservableMap info) {
		final int errors = check(node);
		if (info != null) {
			((java.util.Map<Object, Object>) (java.util.Map<?, ?>) info).put("schemaErrors", errors);
		}
	}

	/** @return the number of nodes under and including this one that do not match */
	private static int check(final MessageFieldNode node) {
		final AssocDef ad = node.getAssocDef();
		node.setErrorString(null);
		node.setMatchesSchema(true);
		if (ad == null) {
			return 0;
		}
		int errors = 0;
		final Definition definition = ad.getReferencedDefinition();
		if (definition != null) {
			for (final MessageFieldNode child : node.getChildrenRO()) {
				if (child.getAssocDef() == null || definition.getChild(child.getName()) == null) {
					child.setMatchesSchema(false);
					child.setErrorString("Not in the schema: " + child.getName());
					errors++;
				} else {
					errors += check(child);
				}
			}
			for (final AssocDef field : definition.getChildrenRO()) {
				int count = 0;
				for (final MessageFieldNode child : node.getChildrenRO()) {
					if (field.getName() != null && field.getName().equals(child.getName())) {
						count++;
					}
				}
				if (count < field.getMinOccurs() || field.getMaxOccurs() >= 0 && count > field.getMaxOccurs()) {
					node.setMatchesSchema(false);
					node.setErrorString(field.getName() + " occurs " + count + " times");
					errors++;
				}
			}
		}
		return errors;
	}
}
