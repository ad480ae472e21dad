/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** An error reported by the iProcess server, with its code, group and details. */
public class vException extends Exception {
	private final SWErrorCodeType errorCode;
	private final SWErrorGroupType errorGroup;
	private final vExceptionDetail[] details;

	public vException(String message, SWErrorCodeType errorCode, SWErrorGroupType errorGroup, vExceptionDetail... details) {
		super(message);
		this.errorCode = errorCode;
		this.errorGroup = errorGroup;
		this.details = details;
	}

	public SWErrorCodeType getErrorCode() {
		return errorCode;
	}

	public SWErrorGroupType getErrorGroup() {
		return errorGroup;
	}

	public vExceptionDetail[] getExceptionDetails() {
		return details.clone();
	}
}
