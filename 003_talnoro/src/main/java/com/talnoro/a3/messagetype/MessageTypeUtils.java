package com.talnoro.a3.messagetype;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Reads the message type that a header pane stored in a message header: the {@code messageType}
 * field of the {@code __spiInternal} field.
 */
public final class MessageTypeUtils {

	static final String INTERNAL = "__spiInternal";
	static final String MESSAGE_TYPE = "messageType";

	private MessageTypeUtils() {
	}

	/** @return the ID of the message type, or null when the header holds none */
	public static String getTypeFromHeader(final MessageFieldNode header) {
		final MessageFieldNode internal = child(header, INTERNAL);
		final MessageFieldNode type = internal == null ? null : child(internal, MESSAGE_TYPE);
		if (type == null) {
			return null;
		}
		final String contents = type.getNodeContents();
		return contents == null || contents.isEmpty() ? null : contents;
	}

	private static MessageFieldNode child(final MessageFieldNode node, final String name) {
		for (int i = 0; i < node.getChildCount(); i++) {
			final MessageFieldNode child = node.getChild(i);
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}
}
