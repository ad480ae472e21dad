package com.talnoro.schema;

import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

/** One facet of a field's simple type, such as maxLength 10 or one enumeration value. */
public class Restriction extends SchemaElement<Restriction> {

	private final ConstrainingFacet m_facet;
	private final String m_value;

	public Restriction(final ConstrainingFacet facet, final String value) {
		m_facet = facet;
		m_value = value;
		setID(facet.name());
	}

	public ConstrainingFacet getFacet() {
		return m_facet;
	}

	public String getValue() {
		return m_value;
	}
}
