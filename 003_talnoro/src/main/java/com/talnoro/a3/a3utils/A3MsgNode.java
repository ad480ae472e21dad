package com.talnoro.a3.a3utils;

import java.util.HashMap;
import java.util.Map;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFieldWriter;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.type.NativeTypes;

/**
 * A message as node trees: a header and a body node, with the transport and the formatter of the
 * message, and the {@link A3Message} it was built from, if any.
 *
 * @param <T> the type of the two nodes
 */
public class A3MsgNode<T extends MessageFieldNode> implements Envelope<T> {

	/** The property of the A3Message that holds the content type of its body. */
	private static final String BODY_CONTENT_TYPE = "contentType";

	private final T m_header;
	private final T m_body;
	private final A3Message m_message;
	private final Map<MessageFieldNode, String> m_bodyIdMap = new HashMap<>();
	private String m_transportID;
	private String m_formatter;

	public A3MsgNode(final T header, final T body) {
		this(header, body, null);
	}

	private A3MsgNode(final T header, final T body, final A3Message message) {
		m_header = header;
		m_body = body;
		m_message = message;
	}

	/** @return the message as the nodes of a message to send */
	public static A3MsgNode<MessageFieldNode> toPublisher(final A3Message message) {
		return create(message, false);
	}

	/** @return the message as the nodes of a message expected */
	public static A3MsgNode<MessageFieldNode> toSubscriber(final A3Message message) {
		return create(message, true);
	}

	private static A3MsgNode<MessageFieldNode> create(final A3Message message, final boolean subscriber) {
		final MessageFieldNode header = MessageFieldConversionUtils.createMessageFieldNode(
				new MessageField(null, message.getHeader(), NativeTypes.MESSAGE.getType()), subscriber);
		// each header field takes its default action, as a step's header has, which no schema gives it
		MessageFieldNodes.ensureActionDefaults(header);
		final MessageFieldNode body = MessageFieldConversionUtils.createMessageFieldNode(
				new MessageField(message.getName(), message.getBody(), NativeTypes.MESSAGE.getType()), subscriber);
		body.setMetaType(message.getMetaType());
		return new A3MsgNode<>(header, body, message);
	}

	/**
	 * @return the message of the nodes, each leaf's value (or its expression where it has none)
	 *         with its tag references replaced by the store's values
	 * @throws TagNotFoundException when a leaf refers to a tag the store lacks
	 */
	public A3Message toA3Message(final TagDataStore tagDataStore) {
		return toA3Message(tagDataStore, false);
	}

	/**
	 * Like {@link #toA3Message(TagDataStore)}.
	 *
	 * @param ignoreMissingTags true to leave the references to tags the store lacks as they are
	 */
	public A3Message toA3Message(final TagDataStore tagDataStore, final boolean ignoreMissingTags) {
		final MessageFieldWriter writer = (target, source) -> {
			Object value = source.getValue() != null || source.isNull() ? source.getValue() : source.getExpression();
			if (value instanceof String && tagDataStore != null) {
				value = TagDataStoreTagReplacer.substituteTags(tagDataStore, (String) value, !ignoreMissingTags);
			}
			target.setValue(value, source.getType().getType());
			target.setMetaType(source.getMetaType());
		};
		final A3Message message = new A3Message(toMessage(m_header, writer), toMessage(m_body, writer));
		if (m_body != null) {
			message.setName(m_body.getName());
			message.setMetaType(m_body.getMetaType());
		}
		return message;
	}

	private static Message toMessage(final MessageFieldNode node, final MessageFieldWriter writer) {
		if (node == null) {
			return null;
		}
		final Object value = MessageFieldConversionUtils.createMessageField(node, writer).getValue();
		return value instanceof Message ? (Message) value : null;
	}

	@Override
	public T getHeader() {
		return m_header;
	}

	/** @return a copy with copies of the header and body trees, and the same transport and formatter */
	@Override
	@SuppressWarnings("unchecked")
	public A3MsgNode<T> clone() {
		final A3MsgNode<T> copy = new A3MsgNode<>(m_header == null ? null : (T) m_header.cloneNode(),
				m_body == null ? null : (T) m_body.cloneNode(), m_message);
		copy.m_transportID = m_transportID;
		copy.m_formatter = m_formatter;
		return copy;
	}

	@Override
	public T getBody() {
		return m_body;
	}

	/** @return the message the nodes were built from, or the message of the nodes where they were given */
	public A3Message getA3Message() {
		return m_message == null ? toA3Message(null) : m_message;
	}

	/** @return the property of the message the nodes were built from, or null */
	public Object getProperty(final String name) {
		return m_message == null ? null : m_message.getProperty(name);
	}

	/** @return the content type that the message gives its body, or null */
	public String getBodyContentType() {
		final Object type = getProperty(BODY_CONTENT_TYPE);
		return type == null ? null : type.toString();
	}

	/** @return the IDs that the recording gave the body's nodes, by node */
	public Map<MessageFieldNode, String> getBodyIdMap() {
		return m_bodyIdMap;
	}

	public String getTransportID() {
		return m_transportID;
	}

	public void setTransportID(final String transportID) {
		m_transportID = transportID;
	}

	public String getFormatter() {
		return m_formatter;
	}

	public void setFormatter(final String formatter) {
		m_formatter = formatter;
	}
}
