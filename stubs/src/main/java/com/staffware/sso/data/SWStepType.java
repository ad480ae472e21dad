/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** The kinds of steps. */
public enum SWStepType {
	swNormal, swAuto, swEvent;

	public String getStrValue() {
		return name();
	}
}
