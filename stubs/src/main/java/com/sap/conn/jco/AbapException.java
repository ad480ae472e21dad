/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

/** An exception raised by the ABAP code of a function, identified by its key. */
public class AbapException extends JCoException {

	public AbapException(String key, String message) {
		super(JCO_ERROR_APPLICATION_EXCEPTION, key, message);
	}

	public AbapException(String key) {
		this(key, key);
	}
}
