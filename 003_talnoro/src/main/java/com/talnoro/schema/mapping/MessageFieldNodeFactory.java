package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.lang.Provider;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Scalar;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

/**
 * Builds the nodes of a message from a schema: a root gives the top node, each field of its
 * definition a child, as many times as the schema (or the settings) say, down to the scalars.
 */
public final class MessageFieldNodeFactory {

	/** How the members of a choice group are built. */
	public enum Mode {
		/** Every member of a group is built. */
		INCLUDE_GROUPS,
		/** Only the first member of each group is built. */
		FIRST_OF_GROUP
	}

	private MessageFieldNodeFactory() {
	}

	/** @return the path of the field under the parent node, as "/order/line/qty", made when asked */
	public static Provider<String> getPathForAssocDef(final MessageFieldNode parent, final AssocDef child) {
		return () -> {
			final StringBuilder sb = new StringBuilder();
			for (MessageFieldNode n = parent; n != null; n = n.getParent()) {
				sb.insert(0, "/" + n.getName());
			}
			return sb.append('/').append(child.getName()).toString();
		};
	}

	/**
	 * Makes the target the top node of the root's message: named and typed by the root, with the
	 * fields of its definition as children.
	 *
	 * @return the target
	 */
	public static MessageFieldNode createNodeFromRoot(final SchemaProvider provider, final MessageFieldNode target, final Schema schema,
			final Root root, final MessageFieldNodeSettings settings, final Mode mode) throws MessageFieldNodeSettings.FactoryException {
		final AssocDef ad = root.asAssocDef();
		target.setName(root.getName() != null ? root.getName() : root.getID());
		target.setSchemaName(schema.getName());
		target.setAssocDef(ad);
		target.setMetaType(root.getMetaType());
		settings.applySettingsInitially(target);
		fill(target, schema, ad, settings, mode, 0);
		settings.applySettingsFinally(target);
		return target;
	}

	/** Gives the node the type of the field and, for a definition, children for its fields. */
	static void fill(final MessageFieldNode node, final Schema schema, final AssocDef ad, final MessageFieldNodeSettings settings,
			final Mode mode, final int depth) throws MessageFieldNodeSettings.FactoryException {
		final Definition definition = ad.getReferencedDefinition();
		if (definition == null) {
			final Type type = scalarType(schema, ad);
			final Object overriding = settings.getOverridingExpression(node);
			final Object value = overriding != null ? overriding
					: settings.isAlsoSetValue() && ad.getValue() != null ? ad.getValue() : "";
			node.setExpression(value, type);
			node.setCoreType(type);
			return;
		}
		node.setType(NativeTypes.MESSAGE.getInstance());
		if (depth >= settings.getMaxDepth()) {
			return;
		}
		int optional = 0;
		int lastGroup = 0;
		for (final AssocDef child : definition.getChildrenRO()) {
			if (!settings.isIncludeTextNodes() && "text".equals(child.getMetaType()) && definition.getChildCount() > 1) {
				continue;
			}
			if (mode == Mode.FIRST_OF_GROUP && child.getGroup() != 0 && child.getGroup() == lastGroup) {
				continue;
			}
			lastGroup = child.getGroup();
			int count = settings.getOverridingOccurences(node, child);
			if (count == MessageFieldNodeSettings.SCHEMA_OCCURRENCES) {
				count = child.getDefaultOccurs();
				if (count == 0 && settings.isIncludeOptionalFields() && optional < settings.getMaxOptionalFields()) {
					optional++;
					count = 1;
				}
			}
			for (int i = 0; i < count; i++) {
				final MessageFieldNode childNode = node.createNewNode();
				// a field with no name or meta type of its own has those of the definition it refers to
				final Definition referenced = child.getReferencedDefinition();
				childNode.setName(child.getName() != null || referenced == null ? child.getName() : referenced.getName());
				childNode.setAssocDef(child);
				childNode.setMetaType(child.getMetaType() != null || referenced == null ? child.getMetaType() : referenced.getMetaType());
				childNode.setOptional(child.getMinOccurs() == 0);
				childNode.setRepeatingNode(child.getMaxOccurs() < 0 || child.getMaxOccurs() > 1);
				node.addChild(childNode);
				settings.applySettingsInitially(childNode);
				fill(childNode, schema, child, settings, mode, depth + 1);
			}
		}
	}

	/** @return the native type of a scalar field: its scalar's core type, else its own ID's */
	static Type scalarType(final Schema schema, final AssocDef ad) {
		final Scalar scalar = ad.getID() == null ? null : schema.getScalars().getChild(ad.getID());
		return AssocDef.convertSchemaTypeToPrimitive(scalar != null ? scalar.getCoreID() : ad.getID());
	}
}
