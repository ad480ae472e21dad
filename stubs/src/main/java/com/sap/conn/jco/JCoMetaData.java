/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** The fields of a record or a parameter list: names, ABAP types, lengths, nested records. */
public interface JCoMetaData {
	int TYPE_CHAR = 0;
	int TYPE_DATE = 1;
	int TYPE_BCD = 2;
	int TYPE_TIME = 3;
	int TYPE_BYTE = 4;
	int TYPE_ITAB = 5;
	int TYPE_NUM = 6;
	int TYPE_FLOAT = 7;
	int TYPE_INT = 8;
	int TYPE_INT2 = 9;
	int TYPE_INT1 = 10;
	int TYPE_STRUCTURE = 17;
	int TYPE_DECF16 = 23;
	int TYPE_DECF34 = 24;
	int TYPE_STRING = 29;
	int TYPE_XSTRING = 30;
	int TYPE_TABLE = 99;
	int TYPE_EXCEPTION = 98;
	int TYPE_INVALID = -1;

	String getName();

	int getFieldCount();

	String getName(int index);

	int indexOf(String name);

	boolean hasField(String name);

	int getType(int index);

	String getTypeAsString(int index);

	String getDescription(int index);

	int getLength(int index);

	int getDecimals(int index);

	JCoRecordMetaData getRecordMetaData(int index);

	String getRecordTypeName(int index);

	boolean isStructure(int index);

	boolean isTable(int index);
}
