/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** A normal (user) step and the fields marked on it. */
public class vNormalStep extends vStepId {
	private vFMarking[] FMarkings;

	public vNormalStep() {
	}

	public vFMarking[] getFMarkings() {
		return FMarkings;
	}

	public void setFMarkings(vFMarking[] FMarkings) {
		this.FMarkings = FMarkings;
	}
}
