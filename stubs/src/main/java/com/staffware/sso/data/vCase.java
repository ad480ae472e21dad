/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** A case and its field values. */
public class vCase {
	private String tag;
	private vField[] caseFields;

	public vCase() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public vField[] getCaseFields() {
		return caseFields;
	}

	public void setCaseFields(vField[] caseFields) {
		this.caseFields = caseFields;
	}
}
