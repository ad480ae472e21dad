/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** The version of this JCo stand-in. */
public final class About {
	public static final String VERSION = "3.1.0-standin";

	private About() {
	}

	public static String getVersion() {
		return VERSION;
	}

	public static String getFullVersion() {
		return VERSION + " (stand-in of this machine)";
	}
}
