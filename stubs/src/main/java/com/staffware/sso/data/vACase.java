/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** A case: its number, procedure and state, and its field values when they were asked for. */
public class vACase extends vCase {
	private String caseNumber;
	private String caseReference;
	private String description;
	private String computerName;
	private vProcId procId;
	private String startedBy;
	private String timeStartedAsString;
	private String timeTerminatedAsString;
	private boolean active;
	private boolean suspended;

	public vACase() {
	}

	public String getCaseNumber() {
		return caseNumber;
	}

	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
	}

	public String getCaseReference() {
		return caseReference;
	}

	public void setCaseReference(String caseReference) {
		this.caseReference = caseReference;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public vProcId getProcId() {
		return procId;
	}

	public void setProcId(vProcId procId) {
		this.procId = procId;
	}

	public String getStartedBy() {
		return startedBy;
	}

	public void setStartedBy(String startedBy) {
		this.startedBy = startedBy;
	}

	public String getTimeStartedAsString() {
		return timeStartedAsString;
	}

	public void setTimeStartedAsString(String timeStartedAsString) {
		this.timeStartedAsString = timeStartedAsString;
	}

	public String getTimeTerminatedAsString() {
		return timeTerminatedAsString;
	}

	public void setTimeTerminatedAsString(String timeTerminatedAsString) {
		this.timeTerminatedAsString = timeTerminatedAsString;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}
}
