/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** Field values by index or name; values are converted as the field's type requires. */
public interface JCoRecord {

	JCoMetaData getMetaData();

	int getFieldCount();

	Object getValue(int index);

	Object getValue(String name);

	String getString(int index);

	String getString(String name);

	int getInt(int index);

	int getInt(String name);

	byte[] getByteArray(int index);

	byte[] getByteArray(String name);

	JCoStructure getStructure(int index);

	JCoStructure getStructure(String name);

	JCoTable getTable(int index);

	JCoTable getTable(String name);

	void setValue(int index, Object value);

	void setValue(String name, Object value);

	void clear();
}
