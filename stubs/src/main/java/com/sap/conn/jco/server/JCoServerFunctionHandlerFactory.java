/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.server;

/** Chooses the handler of each function a server receives. */
public interface JCoServerFunctionHandlerFactory {

	/** The handler of the function, or null when the server does not handle it. */
	JCoServerFunctionHandler getCallHandler(JCoServerContext context, String functionName);
}
