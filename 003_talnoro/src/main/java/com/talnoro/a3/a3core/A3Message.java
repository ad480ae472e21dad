package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A message as transports send and receive it: a header and a body, each a {@link Message}, with
 * a name, a meta type and properties that travel with the message inside the program (the
 * transport it came from, listeners, ...). Two A3 messages are equal when name, meta type, header
 * and body are.
 */
public class A3Message {

	/** The element that {@link #saveState(Config, boolean)} writes and {@link A3MessageContentHandler} reads. */
	public static final String ELEMENT = "a3Message";

	private Message m_header;
	private Message m_body;
	private String m_name;
	private String m_metaType;
	private final Map<String, Object> m_properties = new LinkedHashMap<>();
	private final Map<String, Object> m_compiled = new LinkedHashMap<>();

	public A3Message() {
		this(new DefaultMessage(), new DefaultMessage());
	}

	public A3Message(final Message header, final Message body) {
		m_header = header;
		m_body = body;
	}

	public Message getHeader() {
		return m_header;
	}

	public void setHeader(final Message header) {
		m_header = header;
	}

	public Message getBody() {
		return m_body;
	}

	public void setBody(final Message body) {
		m_body = body;
	}

	public String getName() {
		return m_name;
	}

	public void setName(final String name) {
		m_name = name;
	}

	public String getMetaType() {
		return m_metaType;
	}

	public void setMetaType(final String metaType) {
		m_metaType = metaType;
	}

	public void addProperty(final String name, final Object value) {
		m_properties.put(name, value);
	}

	/** @return the property, or null when it is not set */
	public Object getProperty(final String name) {
		return m_properties.get(name);
	}

	/** Keeps the form of the message that a formatter compiled, or null when compiling failed. */
	public void setCompiled(final String compiledType, final Object compiled) {
		m_compiled.put(compiledType, compiled);
	}


	/** Forgets the forms compiled so far. */
	public void clearCompilerResult() {
		m_compiled.clear();
	}

	/**
	 * Writes the message into the config, which is renamed {@value #ELEMENT}: a {@code header} and
	 * a {@code body} child, each with one {@code field} child a field (name, native type, meta
	 * type; the value as text, or the fields of a child message).
	 *
	 * @param withProperties also write the properties whose values are text, as {@code property}
	 *            children
	 * @return the config
	 */
	public Config saveState(final Config config, final boolean withProperties) {
		config.setName(ELEMENT);
		if (m_name != null) {
			config.set("name", m_name);
		}
		if (m_metaType != null) {
			config.set("metaType", m_metaType);
		}
		config.addChild(saveMessage(config.createNew("header"), m_header));
		config.addChild(saveMessage(config.createNew("body"), m_body));
		if (withProperties) {
			for (final Map.Entry<String, Object> property : m_properties.entrySet()) {
				if (property.getValue() instanceof String) {
					final Config child = config.createNew("property");
					child.set("name", property.getKey());
					child.setTextValue((String) property.getValue());
					config.addChild(child);
				}
			}
		}
		return config;
	}

	private static Config saveMessage(final Config config, final Message message) {
		if (message != null) {
			for (int i = 0; i < message.size(); i++) {
				final MessageField field = message.get(i);
				final Config child = config.createNew("field");
				if (field.getName() != null) {
					child.set("name", field.getName());
				}
				child.set("type", field.getType());
				if (field.getMetaType() != null) {
					child.set("metaType", field.getMetaType());
				}
				if (field.containsMessage()) {
					saveMessage(child, (Message) field.getValue());
				} else if (field.getValue() != null) {
					child.setTextValue(toText(field.getValue()));
				} else {
					child.set("null", true);
				}
				config.addChild(child);
			}
		}
		return config;
	}

	/** @return the value as {@link #saveState(Config, boolean)} writes it */
	static String toText(final Object value) {
		return value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value);
	}

	/** @return the value of the native type that {@link #toText(Object)} wrote; unknown types stay text */
	static Object fromText(final String text, final int type) {
		if (type == NativeTypes.INT.getType()) {
			return Integer.valueOf(text.trim());
		} else if (type == NativeTypes.LONG.getType()) {
			return Long.valueOf(text.trim());
		} else if (type == NativeTypes.DOUBLE.getType()) {
			return Double.valueOf(text.trim());
		} else if (type == NativeTypes.FLOAT.getType()) {
			return Float.valueOf(text.trim());
		} else if (type == NativeTypes.SHORT.getType()) {
			return Short.valueOf(text.trim());
		} else if (type == NativeTypes.BYTE.getType()) {
			return Byte.valueOf(text.trim());
		} else if (type == NativeTypes.BOOLEAN.getType()) {
			return Boolean.valueOf(text.trim());
		} else if (type == NativeTypes.BYTE_ARRAY.getType()) {
			return Base64.getDecoder().decode(text.trim());
		}
		return text;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof A3Message)) {
			return false;
		}
		final A3Message other = (A3Message) obj;
		return Objects.equals(m_name, other.m_name) && Objects.equals(m_metaType, other.m_metaType) && Objects.equals(m_header, other.m_header)
				&& Objects.equals(m_body, other.m_body);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_name, m_metaType, m_header, m_body);
	}

	@Override
	public String toString() {
		return (m_name != null ? m_name : "") + "[header=" + m_header + ", body=" + m_body + "]";
	}
}
