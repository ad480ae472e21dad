/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import com.sap.conn.jco.JCoMetaData;

/** Converts values to and from the ABAP types of fields. */
final class Values {

	private Values() {
	}

	static Object convert(Field f, Object value) {
		if (value == null) {
			return initial(f);
		}
		switch (f.type) {
		case JCoMetaData.TYPE_INT:
		case JCoMetaData.TYPE_INT1:
		case JCoMetaData.TYPE_INT2:
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim().isEmpty() ? "0" : value.toString().trim());
		case JCoMetaData.TYPE_FLOAT:
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
		case JCoMetaData.TYPE_BCD:
		case JCoMetaData.TYPE_DECF16:
		case JCoMetaData.TYPE_DECF34:
			return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
		case JCoMetaData.TYPE_BYTE:
		case JCoMetaData.TYPE_XSTRING:
			return value instanceof byte[] ? value : value.toString().getBytes(StandardCharsets.UTF_8);
		case JCoMetaData.TYPE_NUM: {
			String digits = value.toString().trim();
			if (!digits.matches("[0-9]*")) {
				// Bad input fails with IllegalArgumentException here, and with
				// NumberFormatException in the number cases above. SAP JCo reports such failures
				// as JCoConversionException instead.
				throw new IllegalArgumentException("Value " + digits + " of " + f.name + " is not numeric");
			}
			return f.length > 0 ? String.format("%" + f.length + "s", digits).replace(' ', '0') : digits;
		}
		case JCoMetaData.TYPE_CHAR: {
			String s = value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
			return f.length > 0 && s.length() > f.length ? s.substring(0, f.length) : s;
		}
		default:
			return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
		}
	}

	static Object initial(Field f) {
		switch (f.type) {
		case JCoMetaData.TYPE_INT:
		case JCoMetaData.TYPE_INT1:
		case JCoMetaData.TYPE_INT2:
			return 0;
		case JCoMetaData.TYPE_FLOAT:
			return 0.0;
		case JCoMetaData.TYPE_BCD:
		case JCoMetaData.TYPE_DECF16:
		case JCoMetaData.TYPE_DECF34:
			return BigDecimal.ZERO;
		case JCoMetaData.TYPE_BYTE:
		case JCoMetaData.TYPE_XSTRING:
			return new byte[0];
		case JCoMetaData.TYPE_NUM:
			return f.length > 0 ? "0".repeat(f.length) : "";
		default:
			return "";
		}
	}

	static String string(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			StringBuilder hex = new StringBuilder();
			for (byte b : (byte[]) value) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	static byte[] bytes(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return value == null ? null : value.toString().getBytes(StandardCharsets.UTF_8);
	}
}
