package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

/** Finds the built-in XML Schema type of fields. */
public final class XSDUtils {

	private XSDUtils() {
	}

	/**
	 * @param id a field's type ID: a built-in XML Schema type ("#int") or a scalar core ID
	 *            ("#Integer")
	 * @return its built-in XML Schema type, or null for the ID of a definition or of no known type
	 */
	public static XSDTYPE getXSDTypeEnumFromAssocDefID(final String id) {
		if (id == null || !id.startsWith("#")) {
			return null;
		}
		final String name = id.substring(1);
		for (final XSDTYPE type : XSDTYPE.values()) {
			if (type.getName().equals(name)) {
				return type;
			}
		}
		for (final NativeTypes type : NativeTypes.values()) {
			if (type.getName().equals(name)) {
				return getXSDTypeEnumFromType(type.getInstance());
			}
		}
		return null;
	}

	/** @return the built-in XML Schema type of a native type's values, or null */
	public static XSDTYPE getXSDTypeEnumFromType(final Type type) {
		if (type == null) {
			return null;
		}
		final NativeTypes nativeType = NativeTypes.fromType(type.getType());
		if (nativeType == null) {
			return null;
		}
		switch (nativeType) {
		case BOOLEAN:
			return XSDTYPE.BOOLEAN;
		case BYTE:
			return XSDTYPE.BYTE;
		case SHORT:
			return XSDTYPE.SHORT;
		case INT:
			return XSDTYPE.INT;
		case LONG:
			return XSDTYPE.LONG;
		case FLOAT:
			return XSDTYPE.FLOAT;
		case DOUBLE:
			return XSDTYPE.DOUBLE;
		case DATE:
			return XSDTYPE.DATE;
		case TIME:
			return XSDTYPE.TIME;
		case DATETIME:
			return XSDTYPE.DATE_TIME;
		case BYTE_ARRAY:
			return XSDTYPE.BASE64_BINARY;
		case QNAME:
			return XSDTYPE.QNAME;
		case STRING:
		case CHAR:
			return XSDTYPE.STRING;
		default:
			return null;
		}
	}
}
