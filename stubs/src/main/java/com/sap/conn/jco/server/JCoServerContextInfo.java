/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.server;

/** What is known about the call a server is handling. */
public interface JCoServerContextInfo {

	String getConnectionID();

	String getFunctionName();

	String getTID();

	String getQueueName();
}
