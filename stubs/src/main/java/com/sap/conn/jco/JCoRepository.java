/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** The function and structure definitions of an SAP system. */
public interface JCoRepository {

	String getName();

	JCoFunctionTemplate getFunctionTemplate(String name) throws JCoException;

	/** A new function object for the named function, or null when the system has none. */
	JCoFunction getFunction(String name) throws JCoException;

	JCoRecordMetaData getStructureDefinition(String name) throws JCoException;
}
