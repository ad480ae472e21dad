/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.server;

public interface JCoServerStateChangedListener {

	void serverStateChangeOccurred(JCoServer server, JCoServerState oldState, JCoServerState newState);
}
