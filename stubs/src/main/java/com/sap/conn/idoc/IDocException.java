/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc;

/** Base of the checked IDoc exceptions. */
public class IDocException extends Exception {

	public IDocException(String message) {
		super(message);
	}
}
