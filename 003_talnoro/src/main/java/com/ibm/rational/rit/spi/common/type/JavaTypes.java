package com.ibm.rational.rit.spi.common.type;

import java.util.Locale;

/** The built-in types a schema provider can use or derive from. They have no namespace. */
public enum JavaTypes implements Type, TypeReference {
	STRING, BOOLEAN, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, DECIMAL, CHAR, DATE, TIME, DATETIME, BYTE_ARRAY;

	@Override
	public String getNamespace() {
		return null;
	}

	@Override
	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
