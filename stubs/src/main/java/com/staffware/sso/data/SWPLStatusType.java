/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** What a refresh of a pageable list found. */
public enum SWPLStatusType {
	swPLNoChange(48), swPLItemsChanged(49), swPLListChanged(50), swPLBusy(51);

	private final int value;

	SWPLStatusType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
