/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.server;

/** The context of a call a server is handling. */
public interface JCoServerContext extends JCoServerContextInfo {

	JCoServer getServer();

	boolean isTransactional();
}
