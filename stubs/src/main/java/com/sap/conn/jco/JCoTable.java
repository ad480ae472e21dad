/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** Rows of a record type with a cursor: field access reads and writes the current row. */
public interface JCoTable extends JCoRecord {

	JCoRecordMetaData getRecordMetaData();

	int getNumRows();

	boolean isEmpty();

	int getRow();

	void setRow(int row);

	boolean nextRow();

	boolean previousRow();

	void firstRow();

	void lastRow();

	void appendRow();

	void appendRows(int count);

	void deleteRow();

	void deleteAllRows();
}
