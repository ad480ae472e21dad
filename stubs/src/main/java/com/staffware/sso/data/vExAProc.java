/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** An error of a call about procedures. */
public class vExAProc extends vException {

	public vExAProc(String message, SWErrorCodeType errorCode) {
		super(message, errorCode, SWErrorGroupType.swSEOServerException);
	}
}
