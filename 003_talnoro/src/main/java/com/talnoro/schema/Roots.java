package com.talnoro.schema;

/**
 * The roots of a schema. A schema whose root IDs are paths ("ORDERS05.E1EDK01") gives the
 * delimiter of their parts, and the placeholder that stands for an empty part.
 */
public class Roots extends SchemaElement<Root> {

	private String m_rootDelimiter;
	private String m_placeholder;

	public String getRootDelimiter() {
		return m_rootDelimiter;
	}

	public void setRootDelimiter(final String rootDelimiter) {
		m_rootDelimiter = rootDelimiter;
	}

	public String getPlaceholder() {
		return m_placeholder;
	}

	public void setPlaceholder(final String placeholder) {
		m_placeholder = placeholder;
	}
}
