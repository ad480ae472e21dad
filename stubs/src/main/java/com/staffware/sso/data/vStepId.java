/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** Identifies a step of a procedure. */
public class vStepId {
	private String name;
	private String description;
	private SWStepType type;

	public vStepId() {
	}

	public vStepId(String name, String description, SWStepType type) {
		this.name = name;
		this.description = description;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public SWStepType getType() {
		return type;
	}

	public void setType(SWStepType type) {
		this.type = type;
	}
}
