/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.jco.server.JCoServerContext;

/** Handles the IDocs an IDoc server receives. */
public interface JCoIDocHandler {

	void handleRequest(JCoServerContext context, IDocDocumentList idocs);
}
