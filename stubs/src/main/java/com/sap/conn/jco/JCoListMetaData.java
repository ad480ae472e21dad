/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** The parameters of a function: fields that may be optional and have defaults. */
public interface JCoListMetaData extends JCoRecordMetaData {

	String getDefault(int index);

	boolean isOptional(int index);
}
