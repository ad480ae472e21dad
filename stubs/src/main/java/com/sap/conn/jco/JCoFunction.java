/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** One call of a function: parameter values, executed against a destination. */
public interface JCoFunction {

	String getName();

	JCoFunctionTemplate getFunctionTemplate();

	JCoParameterList getImportParameterList();

	JCoParameterList getExportParameterList();

	JCoParameterList getChangingParameterList();

	JCoParameterList getTableParameterList();

	AbapException[] getExceptionList();

	/** Calls the function synchronously. */
	void execute(JCoDestination destination) throws JCoException;

	/** Calls the function as a transactional RFC with the given TID. */
	void execute(JCoDestination destination, String tid) throws JCoException;

	/** Calls the function as a queued RFC in the given inbound queue. */
	void execute(JCoDestination destination, String tid, String queueName) throws JCoException;
}
