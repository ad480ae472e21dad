/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** Error codes of the server. */
public enum SWErrorCodeType {
	swNo_Error, swNo_PersistedIdErr, swNo_SuchItemErr, swNo_LoginErr, swNo_InvalidDataErr, swNo_NotAllowedErr;

	public int getValue() {
		return ordinal();
	}

	public String getStrValue() {
		return name();
	}
}
