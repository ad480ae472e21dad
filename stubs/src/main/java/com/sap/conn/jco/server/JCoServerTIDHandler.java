/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.server;

/** Keeps transactional calls to a server exactly-once. */
public interface JCoServerTIDHandler {

	/** Whether the call with this TID is to be run (false when it already ran). */
	boolean checkTID(JCoServerContext context, String tid);

	void commit(JCoServerContext context, String tid);

	void rollback(JCoServerContext context, String tid);

	void confirmTID(JCoServerContext context, String tid);
}
