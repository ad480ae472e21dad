/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.util.ArrayList;
import java.util.List;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;

/** The metadata of a record or a parameter list. */
public final class StandInMetaData implements JCoListMetaData {
	private final String name;
	private final List<Field> fields;

	public StandInMetaData(String name, List<Field> fields) {
		this.name = name;
		this.fields = new ArrayList<>(fields);
	}

	Field field(int index) {
		if (index < 0 || index >= fields.size()) {
			throw new IllegalArgumentException("No field " + index + " in " + name);
		}
		return fields.get(index);
	}

	int require(String fieldName) {
		int i = indexOf(fieldName);
		if (i < 0) {
			// An unknown field name throws IllegalArgumentException in this stub, whereas JCo
			// throws its own JCoRuntimeException (group JCO_ERROR_FIELD_NOT_FOUND). Code that
			// catches only the JCo exception will therefore miss it.
			throw new IllegalArgumentException("Field " + fieldName + " not a member of " + name);
		}
		return i;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getFieldCount() {
		return fields.size();
	}

	@Override
	public String getName(int index) {
		return field(index).name;
	}

	@Override
	public int indexOf(String fieldName) {
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).name.equalsIgnoreCase(fieldName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean hasField(String fieldName) {
		return indexOf(fieldName) >= 0;
	}

	@Override
	public int getType(int index) {
		return field(index).type;
	}

	@Override
	public String getTypeAsString(int index) {
		return Field.typeName(field(index).type);
	}

	@Override
	public String getDescription(int index) {
		return field(index).description;
	}

	@Override
	public int getLength(int index) {
		return field(index).length;
	}

	@Override
	public int getDecimals(int index) {
		return field(index).decimals;
	}

	@Override
	public JCoRecordMetaData getRecordMetaData(int index) {
		return field(index).record;
	}

	@Override
	public String getRecordTypeName(int index) {
		JCoRecordMetaData record = field(index).record;
		return record == null ? null : record.getName();
	}

	@Override
	public boolean isStructure(int index) {
		return field(index).type == JCoMetaData.TYPE_STRUCTURE;
	}

	@Override
	public boolean isTable(int index) {
		return field(index).type == JCoMetaData.TYPE_TABLE;
	}

	@Override
	public int getRecordLength() {
		int total = 0;
		for (Field f : fields) {
			total += f.length;
		}
		return total;
	}

	@Override
	public String getDefault(int index) {
		return field(index).defaultValue;
	}

	@Override
	public boolean isOptional(int index) {
		return field(index).optional;
	}

	@Override
	public String toString() {
		return name;
	}
}
