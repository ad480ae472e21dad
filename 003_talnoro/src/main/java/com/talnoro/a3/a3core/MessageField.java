package com.talnoro.a3.a3core;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GHDate;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Objects;

/**
 * A named field of a message. Its value has a native type ({@link NativeTypes}); a field whose
 * value is a {@link Message} holds a child message. The meta type names what the field stands
 * for in its schema.
 */
public class MessageField {

	private String m_name;
	private Object m_value;
	private int m_type;
	private String m_metaType;

	/** An unnamed text field with no value. */
	public MessageField() {
		this(null, null);
	}

	/** A field whose native type follows from the value. */
	public MessageField(final String name, final Object value) {
		this(name, value, typeOf(value));
	}

	public MessageField(final String name, final Object value, final int type) {
		m_name = name;
		m_value = value;
		m_type = type;
	}

	/** A field whose native type follows from the value, with a meta type. */
	public MessageField(final String name, final Object value, final String metaType) {
		this(name, value);
		m_metaType = metaType;
	}

	/** @return the native type of the value: MESSAGE for a message, OBJECT for an unknown class */
	public static int typeOf(final Object value) {
		final NativeTypes type;
		if (value == null || value instanceof String) {
			type = NativeTypes.STRING;
		} else if (value instanceof Message) {
			type = NativeTypes.MESSAGE;
		} else if (value instanceof Integer) {
			type = NativeTypes.INT;
		} else if (value instanceof Long) {
			type = NativeTypes.LONG;
		} else if (value instanceof Double) {
			type = NativeTypes.DOUBLE;
		} else if (value instanceof Float) {
			type = NativeTypes.FLOAT;
		} else if (value instanceof Boolean) {
			type = NativeTypes.BOOLEAN;
		} else if (value instanceof Short) {
			type = NativeTypes.SHORT;
		} else if (value instanceof Byte) {
			type = NativeTypes.BYTE;
		} else if (value instanceof Character) {
			type = NativeTypes.CHAR;
		} else if (value instanceof byte[]) {
			type = NativeTypes.BYTE_ARRAY;
		} else if (value instanceof GHDate) {
			type = NativeTypes.DATETIME;
		} else {
			type = NativeTypes.OBJECT;
		}
		return type.getType();
	}

	public String getName() {
		return m_name;
	}

	public void setName(final String name) {
		m_name = name;
	}

	public Object getValue() {
		return m_value;
	}

	/** Sets a text value; the field becomes a text field. */
	public void setValue(final String value) {
		setValue(value, NativeTypes.STRING.getType());
	}

	public void setValue(final Object value, final int type) {
		m_value = value;
		m_type = type;
	}

	/** Sets the field's value with the native kind of the type. */
	public static void setValue(final MessageField field, final Object value, final Type type) {
		field.setValue(value, type.getType());
	}

	/**
	 * Sets a text value with the native kind of the type; with validate, the text is first
	 * converted to the type's value, and kept as text where it is no value of the type.
	 */
	public static void setValue(final MessageField field, final String value, final Type type, final boolean validate) {
		Object converted = value;
		if (validate && value != null) {
			try {
				converted = type.valueOf(value);
			} catch (final ParseException e) {
				converted = value;
			}
		}
		field.setValue(converted, type.getType());
	}

	/** @return the native type of the value */
	public int getType() {
		return m_type;
	}

	public String getMetaType() {
		return m_metaType;
	}

	public void setMetaType(final String metaType) {
		m_metaType = metaType;
	}

	/** @return true when the value is a child message */
	public boolean containsMessage() {
		return m_value instanceof Message;
	}

	/** Fields are equal when name, native type, meta type and value are. */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof MessageField)) {
			return false;
		}
		final MessageField other = (MessageField) obj;
		return m_type == other.m_type && Objects.equals(m_name, other.m_name) && Objects.equals(m_metaType, other.m_metaType)
				&& Objects.deepEquals(m_value, other.m_value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_name, m_type, m_metaType, m_value instanceof byte[] ? Arrays.hashCode((byte[]) m_value) : m_value);
	}

	@Override
	public String toString() {
		return m_name + "=" + (m_value instanceof byte[] ? Arrays.toString((byte[]) m_value) : m_value);
	}
}
