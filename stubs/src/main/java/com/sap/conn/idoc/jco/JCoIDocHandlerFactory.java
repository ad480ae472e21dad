/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.jco;

public interface JCoIDocHandlerFactory {

	JCoIDocHandler getIDocHandler(JCoIDocServerContext context);
}
