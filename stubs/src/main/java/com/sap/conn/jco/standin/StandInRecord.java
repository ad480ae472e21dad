/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

/** A structure or a parameter list: one value for each field. */
public class StandInRecord implements JCoParameterList, JCoStructure {
	final StandInMetaData metaData;
	Object[] values;

	public StandInRecord(StandInMetaData metaData) {
		this.metaData = metaData;
		values = newRow(metaData);
	}

	static Object[] newRow(StandInMetaData md) {
		Object[] row = new Object[md.getFieldCount()];
		for (int i = 0; i < row.length; i++) {
			Field f = md.field(i);
			if (f.type == JCoMetaData.TYPE_STRUCTURE) {
				row[i] = new StandInRecord((StandInMetaData) f.record);
			} else if (f.type == JCoMetaData.TYPE_TABLE) {
				row[i] = new StandInTable((StandInMetaData) f.record);
			} else {
				row[i] = f.defaultValue != null ? Values.convert(f, f.defaultValue) : Values.initial(f);
			}
		}
		return row;
	}

	Object[] row() {
		return values;
	}

	@Override
	public JCoMetaData getMetaData() {
		return metaData;
	}

	@Override
	public JCoListMetaData getListMetaData() {
		return metaData;
	}

	@Override
	public JCoRecordMetaData getRecordMetaData() {
		return metaData;
	}

	@Override
	public int getFieldCount() {
		return metaData.getFieldCount();
	}

	@Override
	public Object getValue(int index) {
		metaData.field(index);
		return row()[index];
	}

	@Override
	public Object getValue(String name) {
		return getValue(metaData.require(name));
	}

	@Override
	public String getString(int index) {
		return Values.string(getValue(index));
	}

	@Override
	public String getString(String name) {
		return getString(metaData.require(name));
	}

	@Override
	public int getInt(int index) {
		Object v = getValue(index);
		return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
	}

	@Override
	public int getInt(String name) {
		return getInt(metaData.require(name));
	}

	@Override
	public byte[] getByteArray(int index) {
		return Values.bytes(getValue(index));
	}

	@Override
	public byte[] getByteArray(String name) {
		return getByteArray(metaData.require(name));
	}

	@Override
	public JCoStructure getStructure(int index) {
		Object v = getValue(index);
		// A field that holds no structure throws IllegalArgumentException in this stub, unlike
		// JCo, which reports a wrong field type with a JCoRuntimeException. getTable below differs
		// from JCo in the same way.
		if (!(v instanceof JCoStructure)) {
			throw new IllegalArgumentException(metaData.getName(index) + " is not a structure");
		}
		return (JCoStructure) v;
	}

	@Override
	public JCoStructure getStructure(String name) {
		return getStructure(metaData.require(name));
	}

	@Override
	public JCoTable getTable(int index) {
		Object v = getValue(index);
		if (!(v instanceof JCoTable)) {
			throw new IllegalArgumentException(metaData.getName(index) + " is not a table");
		}
		return (JCoTable) v;
	}

	@Override
	public JCoTable getTable(String name) {
		return getTable(metaData.require(name));
	}

	@Override
	public void setValue(int index, Object value) {
		Field f = metaData.field(index);
		if (f.type == JCoMetaData.TYPE_STRUCTURE || f.type == JCoMetaData.TYPE_TABLE) {
			if (!(value instanceof StandInRecord)) {
				// A structure or table field given any other kind of object also throws
				// IllegalArgumentException here, not a JCo runtime exception.
				throw new IllegalArgumentException(f.name + " takes a " + Field.typeName(f.type).toLowerCase());
			}
			StandInRecord copy = f.type == JCoMetaData.TYPE_TABLE ? ((StandInTable) value).copy() : ((StandInRecord) value).copyRecord();
			row()[index] = copy;
		} else {
			row()[index] = Values.convert(f, value);
		}
	}

	@Override
	public void setValue(String name, Object value) {
		setValue(metaData.require(name), value);
	}

	@Override
	public void clear() {
		values = newRow(metaData);
	}

	StandInRecord copyRecord() {
		StandInRecord copy = new StandInRecord(metaData);
		copy.values = copyRow(values);
		return copy;
	}

	static Object[] copyRow(Object[] row) {
		Object[] copy = row.clone();
		for (int i = 0; i < copy.length; i++) {
			if (copy[i] instanceof StandInTable) {
				copy[i] = ((StandInTable) copy[i]).copy();
			} else if (copy[i] instanceof StandInRecord) {
				copy[i] = ((StandInRecord) copy[i]).copyRecord();
			}
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(metaData.getName()).append('{');
		for (int i = 0; i < getFieldCount(); i++) {
			s.append(i == 0 ? "" : ", ").append(metaData.getName(i)).append('=').append(Values.string(row()[i]));
		}
		return s.append('}').toString();
	}
}
