/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** The definition of a function: its parameter lists and the ABAP exceptions it may raise. */
public interface JCoFunctionTemplate {

	String getName();

	JCoListMetaData getImportParameterList();

	JCoListMetaData getExportParameterList();

	JCoListMetaData getChangingParameterList();

	JCoListMetaData getTableParameterList();

	AbapException[] getExceptionList();

	JCoFunction getFunction();
}
