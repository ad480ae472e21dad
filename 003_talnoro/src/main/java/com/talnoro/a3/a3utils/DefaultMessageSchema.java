package com.talnoro.a3.a3utils;

import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;

/**
 * The message schema of a formatter that has a schema source of its own, of one type.
 */
public class DefaultMessageSchema implements MessageSchema {

	private final String m_formatterID;
	private final SchemaSource m_source;
	private final SchemaType m_type;

	public DefaultMessageSchema(final String formatterID, final SchemaSource source, final SchemaType type) {
		m_formatterID = formatterID;
		m_source = source;
		m_type = type;
	}

	@Override
	public String getMessageFormatterID() {
		return m_formatterID;
	}

	@Override
	public SchemaType[] getSupportedSchemaTypes() {
		return new SchemaType[] { m_type };
	}

	@Override
	public String getSchemaSourceID() {
		return m_source.getID();
	}
}
