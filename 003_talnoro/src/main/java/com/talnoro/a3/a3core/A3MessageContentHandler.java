package com.talnoro.a3.a3core;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.type.NativeTypes;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads an {@value A3Message#ELEMENT} element, as {@link A3Message#saveState} writes it, and hands
 * the message to {@link #visitMessage(A3Message)} at the end of the element. It is pushed on a
 * {@link DelegatingContentHandler}, either before parsing or when the enclosing handler meets the
 * element; in the second case the element's own attributes (name and meta type) are not seen.
 */
public class A3MessageContentHandler extends MessageContentHandler {

	private final DelegatingContentHandler m_delegate;
	private A3Message m_message;
	private final Deque<Message> m_messages = new ArrayDeque<>();
	private final Deque<MessageField> m_fields = new ArrayDeque<>();
	private StringBuilder m_text;
	private String m_propertyName;

	public A3MessageContentHandler(final DelegatingContentHandler delegate) {
		m_delegate = delegate;
	}

	/**
	 * @return the message of the element
	 * @throws IllegalArgumentException when the element cannot be read
	 */
	public static A3Message of(final Node node) {
		final A3Message[] result = new A3Message[1];
		final DelegatingContentHandler delegate = new DelegatingContentHandler();
		delegate.push(new A3MessageContentHandler(delegate) {
			@Override
			protected void visitMessage(final A3Message message) {
				result[0] = message;
			}
		});
		try {
			TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(node), new SAXResult(delegate));
		} catch (final TransformerException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return result[0];
	}

	/** Called with each message read. */
	protected void visitMessage(final A3Message message) {
	}

	/** @return the text to keep for a name or value read; by default the text itself */
	protected String intern(final String value) {
		return value;
	}

	/** @return the handler this one is pushed on */
	protected DelegatingContentHandler getDelegate() {
		return m_delegate;
	}

	private A3Message message() {
		if (m_message == null) {
			m_message = new A3Message();
		}
		return m_message;
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes encoded) throws SAXException {
		final Attributes attributes = SimpleXMLConfig.decode(encoded);
		switch (qName) {
			case A3Message.ELEMENT:
				m_message = new A3Message();
				m_message.setName(intern(attributes.getValue("name")));
				m_message.setMetaType(intern(attributes.getValue("metaType")));
				break;
			case "header":
				m_messages.push(message().getHeader());
				break;
			case "body":
				m_messages.push(message().getBody());
				break;
			case "field":
				final int type = (int) toLong(attributes.getValue("type"), NativeTypes.STRING.getType());
				final MessageField field = new MessageField(intern(attributes.getValue("name")), null, type);
				field.setMetaType(intern(attributes.getValue("metaType")));
				if (type == NativeTypes.MESSAGE.getType()) {
					field.setValue(new DefaultMessage(), type);
				} else if (!"true".equals(attributes.getValue("null"))) {
					m_text = new StringBuilder();
				}
				if (!m_messages.isEmpty()) {
					m_messages.peek().add(field);
				}
				m_fields.push(field);
				if (field.containsMessage()) {
					m_messages.push((Message) field.getValue());
				}
				break;
			case "property":
				m_propertyName = attributes.getValue("name");
				m_text = new StringBuilder();
				break;
			default:
				break;
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		if (m_text != null) {
			m_text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		switch (qName) {
			case A3Message.ELEMENT:
				visitMessage(message());
				m_message = null;
				break;
			case "header":
			case "body":
				m_messages.pop();
				break;
			case "field":
				final MessageField field = m_fields.pop();
				if (field.containsMessage()) {
					m_messages.pop();
				} else if (m_text != null) {
					final String text = SimpleXMLConfig.decode(m_text.toString());
					field.setValue(field.getType() == NativeTypes.STRING.getType() ? intern(text) : A3Message.fromText(text, field.getType()), field.getType());
				}
				m_text = null;
				break;
			case "property":
				message().addProperty(m_propertyName, SimpleXMLConfig.decode(m_text.toString()));
				m_text = null;
				break;
			default:
				break;
		}
	}
}
