/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** The fields of a structure or of a table row. */
public interface JCoRecordMetaData extends JCoMetaData {

	/** The length of a row in characters: the sum of the field lengths. */
	int getRecordLength();
}
