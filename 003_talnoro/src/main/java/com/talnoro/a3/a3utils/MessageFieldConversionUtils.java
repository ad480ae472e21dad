package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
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

	/** @return the node tree as a field; a message node's children become the fields of its message */
	public static MessageField createMessageField(final MessageFieldNode node) {
		if (node.isMessage()) {
			final Message message = new DefaultMessage();
			for (final MessageFieldNode child : node.getChildren()) {
				message.add(createMessageField(child));
			}
			final MessageField field = new MessageField(node.getName(), message, NativeTypes.MESSAGE.getType());
			field.setMetaType(node.getMetaType());
			return field;
		}
		final Object value = node.getValue() != null || node.isNull() ? node.getValue() : node.getExpression();
		final MessageField field = new MessageField(node.getName(), value, node.getType().getType());
		field.setMetaType(node.getMetaType());
		return field;
	}
}
