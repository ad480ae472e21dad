package com.talnoro.schema.spi.xsd.internal.xsdnode;

/** The constraining facets of XML Schema simple types. */
public enum ConstrainingFacet {
	LENGTH, MINLENGTH, MAXLENGTH, PATTERN, ENUMERATION, WHITESPACE, MAXINCLUSIVE, MAXEXCLUSIVE, MINEXCLUSIVE,
	MININCLUSIVE, TOTALDIGITS, FRACTIONDIGITS
}
