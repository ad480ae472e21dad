/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** A field marked on a step. */
public class vFMarking {
	private String name;
	private SWFieldType valueType;

	public vFMarking() {
	}

	public vFMarking(String name, SWFieldType valueType) {
		this.name = name;
		this.valueType = valueType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SWFieldType getValueType() {
		return valueType;
	}

	public void setValueType(SWFieldType valueType) {
		this.valueType = valueType;
	}
}
