/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** The definition of a procedure: its fields and steps. */
public class vProcDef {
	private String tag;
	private String name;
	private vFieldDef[] fieldDefs;
	private vStepId[] steps;

	public vProcDef() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public vFieldDef[] getFieldDefs() {
		return fieldDefs;
	}

	public void setFieldDefs(vFieldDef[] fieldDefs) {
		this.fieldDefs = fieldDefs;
	}

	public vStepId[] getSteps() {
		return steps;
	}

	public void setSteps(vStepId[] steps) {
		this.steps = steps;
	}
}
