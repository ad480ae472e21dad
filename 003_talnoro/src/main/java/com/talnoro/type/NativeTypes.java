package com.talnoro.type;

import com.talnoro.type.messageType.MessageType;
import com.talnoro.type.stringType.StringType;

/**
 * The native kinds of value of a message field. {@link #getType()} is the code that fields store;
 * {@link #getInstance()} is the type that converts their values.
 */
public enum NativeTypes {
	BOOLEAN(1, "Boolean"),
	BYTE(2, "Byte"),
	CHAR(3, "Character"),
	SHORT(4, "Short"),
	INT(5, "Integer"),
	LONG(6, "Long"),
	FLOAT(7, "Float"),
	DOUBLE(8, "Double"),
	STRING(9, "String"),
	BYTE_ARRAY(10, "Byte Array"),
	OBJECT(11, "Object"),
	MESSAGE(12, "Message"),
	DATE(13, "Date"),
	TIME(14, "Time"),
	DATETIME(15, "Date-Time"),
	QNAME(16, "QName");

	private final int m_type;
	private final String m_name;
	private Type m_instance;

	NativeTypes(final int type, final String name) {
		m_type = type;
		m_name = name;
	}

	/** @return the code of this kind of value */
	public int getType() {
		return m_type;
	}

	public String getName() {
		return m_name;
	}

	/** @return the one type of this kind of value */
	public synchronized Type getInstance() {
		if (m_instance == null) {
			if (this == STRING) {
				m_instance = StringType.getInstance();
			} else if (this == MESSAGE) {
				m_instance = MessageType.getInstance();
			} else {
				m_instance = new NativeType(this, m_name);
			}
		}
		return m_instance;
	}

	/** @return a type that handles values as this one does, under another name */
	public Type createAlias(final String name) {
		return new NativeType(this, name);
	}

	/** @return the native kind with that code, or null */
	public static NativeTypes fromType(final int type) {
		for (final NativeTypes t : values()) {
			if (t.m_type == type) {
				return t;
			}
		}
		return null;
	}
}
