/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.rt;

import java.io.PrintWriter;

/** Prints what this JCo is. */
public class About {

	public void printTo(PrintWriter out) {
		out.println("SAP Java Connector stand-in " + com.sap.conn.jco.About.getFullVersion());
		out.println("SAP stand-in settings: " + System.getProperty(com.sap.conn.jco.standin.SapStandIn.SETTINGS_PROPERTY, "(none)"));
		out.flush();
	}
}
