/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.server;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;

/** Handles a function called on a server: reads its import values and sets its export values. */
public interface JCoServerFunctionHandler {

	void handleRequest(JCoServerContext context, JCoFunction function) throws AbapException;
}
