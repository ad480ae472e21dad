/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** A case data queue parameter of a work queue. */
public class vCDQPDef {
	private String fieldName;
	private SWFieldType type;

	public vCDQPDef() {
	}

	public vCDQPDef(String fieldName, SWFieldType type) {
		this.fieldName = fieldName;
		this.type = type;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public SWFieldType getType() {
		return type;
	}

	public void setType(SWFieldType type) {
		this.type = type;
	}
}
