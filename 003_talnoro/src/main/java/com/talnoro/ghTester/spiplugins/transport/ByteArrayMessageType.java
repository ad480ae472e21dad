/*
 * Names a "Byte Array" message type with a fixed ID, and picks its schema by asking the base class
 * for a source compatible with the raw byte array schema type.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3GUI.editor.messageeditor.AbstractMessageType;
import com.talnoro.a3.a3core.RawByteArraySchemaSource;

class ByteArrayMessageType extends AbstractMessageType {

	public static final String ID = "byte.array.message.type";

	public String getDisplayName() {
		return "Byte Array";
	}

	public String getID() {
		return ID;
	}

	public String getSchema(String currentSchemaName) {
		return getCompatibleSchemaSourceId(currentSchemaName,
				RawByteArraySchemaSource.SCHEMA_TYPE.text());
	}
}
