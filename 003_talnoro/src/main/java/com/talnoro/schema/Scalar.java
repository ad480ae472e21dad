package com.talnoro.schema;

/**
 * A simple type of a schema: its ID ("#swNumeric") is what fields refer to, and its core ID
 * ("#Double") names the native type of its values.
 */
public class Scalar extends SchemaElement<Scalar> {

	private final String m_coreID;

	public Scalar(final String id, final String coreID) {
		setID(id);
		setName(id);
		m_coreID = coreID;
	}

	public String getCoreID() {
		return m_coreID;
	}
}
