package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFieldWriter;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.TypeManager;

/**
 * Converts between the fields of a message ({@link MessageField}, {@link Message}) and message
 * field node trees: a field whose value is a message becomes a node with a child per field.
 */
public final class MessageFieldConversionUtils {

	private MessageFieldConversionUtils() {
	}

	/** @return the field as the node tree of a message to send */
	public static MessageFieldNode createMessageFieldNode(final MessageField field) {
		return createMessageFieldNode(field, false);
	}

	/**
	 * @param subscriber true for the nodes of a message expected, false for one to send
	 * @return the field as a node tree
	 */
	public static MessageFieldNode createMessageFieldNode(final MessageField field, final boolean subscriber) {
		final MessageFieldNode node = subscriber ? SubscriberMessageFieldNodes.create() : MessageFieldNodes.create();
		node.setName(field.getName());
		node.setMetaType(field.getMetaType());
		final Object value = field.getValue();
		if (value instanceof Message) {
			node.setType(NativeTypes.MESSAGE.getInstance());
			final Message message = (Message) value;
			for (int i = 0; i < message.size(); i++) {
				node.addChild(createMessageFieldNode(message.get(i), subscriber));
			}
		} else {
			node.setValue(value, TypeManager.getTypeManager().getPrimitiveType(field.getType()));
		}
		return node;
	}

	/** Writes a leaf's value, or its expression where it has none, with the leaf's meta type. */
	private static final MessageFieldWriter NODE_VALUE = (target, source) -> {
		final Object value = source.getValue() != null || source.isNull() ? source.getValue() : source.getExpression();
		target.setValue(value, source.getType().getType());
		target.setMetaType(source.getMetaType());
	};

	/** @return the node tree as a field; a message node's children become the fields of its message */
	public static MessageField createMessageField(final MessageFieldNode node) {
		return convert(node, NODE_VALUE, null);
	}

	/** @return the node tree as a field, the writer giving each leaf its value */
	public static MessageField createMessageField(final MessageFieldNode node, final MessageFieldWriter writer) {
		return convert(node, writer, null);
	}

	/** @return the node tree as a field, without the optional fields that the modifications leave out */
	public static MessageField createMessageFieldRemovingOptionalFields(final MessageFieldNode node, final MFNModifications modifications) {
		return convert(node, NODE_VALUE, modifications);
	}

	private static MessageField convert(final MessageFieldNode node, final MessageFieldWriter writer, final MFNModifications modifications) {
		if (node.isMessage()) {
			final Message message = new DefaultMessage();
			for (final MessageFieldNode child : node.getChildren()) {
				if (modifications == null || !modifications.isRemoved(child)) {
					message.add(convert(child, writer, modifications));
				}
			}
			final MessageField field = new MessageField(node.getName(), message, NativeTypes.MESSAGE.getType());
			field.setMetaType(node.getMetaType());
			return field;
		}
		final MessageField field = new MessageField(node.getName(), null, node.getType().getType());
		writer.setValue(field, node);
		return field;
	}
}
