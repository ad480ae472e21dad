/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.jco;

import com.sap.conn.jco.server.JCoServer;

/** A server that also receives IDocs, handing them to its IDoc handler. */
public interface JCoIDocServer extends JCoServer {

	void setIDocHandlerFactory(JCoIDocHandlerFactory factory);

	JCoIDocHandlerFactory getIDocHandlerFactory();
}
