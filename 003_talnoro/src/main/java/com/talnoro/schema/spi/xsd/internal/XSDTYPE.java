package com.talnoro.schema.spi.xsd.internal;

/**
 * The built-in simple types of XML Schema, each with the type it derives from and the facets
 * that the XML Schema specification gives it (null where it gives none).
 */
public enum XSDTYPE {
	ANY_SIMPLE_TYPE("anySimpleType", null, null, null, null, null, null),
	STRING("string", ANY_SIMPLE_TYPE, null, null, null, null, "preserve"),
	NORMALIZED_STRING("normalizedString", STRING, null, null, null, null, "replace"),
	TOKEN("token", NORMALIZED_STRING, null, null, null, null, "collapse"),
	LANGUAGE("language", TOKEN, null, null, null, "[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*", "collapse"),
	NAME("Name", TOKEN, null, null, null, "\\i\\c*", "collapse"),
	NCNAME("NCName", NAME, null, null, null, "[\\i-[:]][\\c-[:]]*", "collapse"),
	ID("ID", NCNAME, null, null, null, null, "collapse"),
	IDREF("IDREF", NCNAME, null, null, null, null, "collapse"),
	ENTITY("ENTITY", NCNAME, null, null, null, null, "collapse"),
	NM_TOKEN("NMTOKEN", TOKEN, null, null, null, "\\c+", "collapse"),
	BOOLEAN("boolean", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	FLOAT("float", ANY_SIMPLE_TYPE, "-3.4028235E38", "3.4028235E38", null, null, "collapse"),
	DOUBLE("double", ANY_SIMPLE_TYPE, "-1.7976931348623157E308", "1.7976931348623157E308", null, null, "collapse"),
	DECIMAL("decimal", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	INTEGER("integer", DECIMAL, null, null, "0", "[\\-+]?[0-9]+", "collapse"),
	NON_POSITIVE_INTEGER("nonPositiveInteger", INTEGER, null, "0", "0", "[\\-+]?[0-9]+", "collapse"),
	NEGATIVE_INTEGER("negativeInteger", NON_POSITIVE_INTEGER, null, "-1", "0", "[\\-+]?[0-9]+", "collapse"),
	LONG("long", INTEGER, "-9223372036854775808", "9223372036854775807", "0", "[\\-+]?[0-9]+", "collapse"),
	INT("int", LONG, "-2147483648", "2147483647", "0", "[\\-+]?[0-9]+", "collapse"),
	SHORT("short", INT, "-32768", "32767", "0", "[\\-+]?[0-9]+", "collapse"),
	BYTE("byte", SHORT, "-128", "127", "0", "[\\-+]?[0-9]+", "collapse"),
	NON_NEGATIVE_INTEGER("nonNegativeInteger", INTEGER, "0", null, "0", "[\\-+]?[0-9]+", "collapse"),
	UNSIGNED_LONG("unsignedLong", NON_NEGATIVE_INTEGER, "0", "18446744073709551615", "0", "[\\-+]?[0-9]+", "collapse"),
	UNSIGNED_INT("unsignedInt", UNSIGNED_LONG, "0", "4294967295", "0", "[\\-+]?[0-9]+", "collapse"),
	UNSIGNED_SHORT("unsignedShort", UNSIGNED_INT, "0", "65535", "0", "[\\-+]?[0-9]+", "collapse"),
	UNSIGNED_BYTE("unsignedByte", UNSIGNED_SHORT, "0", "255", "0", "[\\-+]?[0-9]+", "collapse"),
	POSITIVE_INTEGER("positiveInteger", NON_NEGATIVE_INTEGER, "1", null, "0", "[\\-+]?[0-9]+", "collapse"),
	DURATION("duration", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	DATE_TIME("dateTime", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	TIME("time", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	DATE("date", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	G_YEAR_MONTH("gYearMonth", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	G_YEAR("gYear", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	G_MONTH_DAY("gMonthDay", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	G_DAY("gDay", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	G_MONTH("gMonth", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	HEX_BINARY("hexBinary", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	BASE64_BINARY("base64Binary", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	ANY_URI("anyURI", ANY_SIMPLE_TYPE, null, null, null, null, "collapse"),
	QNAME("QName", ANY_SIMPLE_TYPE, null, null, null, null, "collapse");

	private final String m_name;
	private final XSDTYPE m_base;
	private final String m_minInclusive;
	private final String m_maxInclusive;
	private final String m_fractionDigits;
	private final String m_pattern;
	private final String m_whiteSpace;

	XSDTYPE(final String name, final XSDTYPE base, final String minInclusive, final String maxInclusive, final String fractionDigits,
			final String pattern, final String whiteSpace) {
		m_name = name;
		m_base = base;
		m_minInclusive = minInclusive;
		m_maxInclusive = maxInclusive;
		m_fractionDigits = fractionDigits;
		m_pattern = pattern;
		m_whiteSpace = whiteSpace;
	}

	/** @return the name in XML Schema, such as "unsignedShort" */
	public String getName() {
		return m_name;
	}

	public XSDTYPE getBase() {
		return m_base;
	}

	/** @return true when this type is that type or derives from it */
	public boolean inheritsFrom(final XSDTYPE type) {
		for (XSDTYPE t = this; t != null; t = t.m_base) {
			if (t == type) {
				return true;
			}
		}
		return false;
	}

	public String getMinInclusive() {
		return m_minInclusive;
	}

	public String getMaxInclusive() {
		return m_maxInclusive;
	}

	/** @return null: no built-in type has an exclusive bound */
	public String getMinExclusive() {
		return null;
	}

	/** @return null: no built-in type has an exclusive bound */
	public String getMaxExclusive() {
		return null;
	}

	/** @return null: no built-in type fixes its length */
	public String getLength() {
		return null;
	}

	/** @return null: no built-in type bounds its length */
	public String getMinLength() {
		return null;
	}

	/** @return null: no built-in type bounds its length */
	public String getMaxLength() {
		return null;
	}

	/** @return null: no built-in type bounds its digits */
	public String getTotalDigits() {
		return null;
	}

	public String getFractionDigits() {
		return m_fractionDigits;
	}

	public String getPattern() {
		return m_pattern;
	}

	public String getWhiteSpace() {
		return m_whiteSpace;
	}

	/** @return the values that the type allows, only for boolean among the built-in types; else null */
	public String[] getEnumeration() {
		return this == BOOLEAN ? new String[] { "true", "false" } : null;
	}
}
