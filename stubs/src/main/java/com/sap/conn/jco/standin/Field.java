/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

/** One field or parameter: name, ABAP type, length, and for structures and tables their rows. */
public final class Field {
	final String name;
	final int type;
	final int length;
	final int decimals;
	final String description;
	final String defaultValue;
	final boolean optional;
	final JCoRecordMetaData record;

	public Field(String name, int type, int length, int decimals, String description, String defaultValue, boolean optional,
			JCoRecordMetaData record) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.decimals = decimals;
		this.description = description;
		this.defaultValue = defaultValue;
		this.optional = optional;
		this.record = record;
	}

	public static Field of(String name, int type, int length) {
		return new Field(name, type, length, 0, null, null, true, null);
	}

	static String typeName(int type) {
		switch (type) {
		case JCoMetaData.TYPE_CHAR: return "CHAR";
		case JCoMetaData.TYPE_DATE: return "DATE";
		case JCoMetaData.TYPE_BCD: return "BCD";
		case JCoMetaData.TYPE_TIME: return "TIME";
		case JCoMetaData.TYPE_BYTE: return "BYTE";
		case JCoMetaData.TYPE_NUM: return "NUM";
		case JCoMetaData.TYPE_FLOAT: return "FLOAT";
		case JCoMetaData.TYPE_INT: return "INT";
		case JCoMetaData.TYPE_INT2: return "INT2";
		case JCoMetaData.TYPE_INT1: return "INT1";
		case JCoMetaData.TYPE_STRUCTURE: return "STRUCTURE";
		case JCoMetaData.TYPE_DECF16: return "DECF16";
		case JCoMetaData.TYPE_DECF34: return "DECF34";
		case JCoMetaData.TYPE_STRING: return "STRING";
		case JCoMetaData.TYPE_XSTRING: return "XSTRING";
		case JCoMetaData.TYPE_TABLE: return "TABLE";
		default: return "INVALID";
		}
	}

	static int typeOf(String name) {
		for (int t = -1; t <= 99; t++) {
			if (typeName(t).equalsIgnoreCase(name)) {
				return t;
			}
		}
		throw new IllegalArgumentException("Unknown ABAP type " + name);
	}
}
