/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** A work item: a step of a case waiting in a work queue. */
public class vWorkItem {
	private String tag;
	private String mailId;
	private String caseNumber;
	private String caseReference;
	private vProcId procId;
	private String stepName;
	private String stepDescription;
	private String arrivedAsString;
	private String deadlineAsString;
	private String lockedBy;
	private int priority;
	private boolean forwardable;
	private boolean locked;
	private boolean longLocked;
	private boolean orphaned;
	private boolean releasable;
	private boolean suspended;
	private boolean unopened;
	private boolean urgent;

	public vWorkItem() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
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

	public vProcId getProcId() {
		return procId;
	}

	public void setProcId(vProcId procId) {
		this.procId = procId;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getStepDescription() {
		return stepDescription;
	}

	public void setStepDescription(String stepDescription) {
		this.stepDescription = stepDescription;
	}

	public String getArrivedAsString() {
		return arrivedAsString;
	}

	public void setArrivedAsString(String arrivedAsString) {
		this.arrivedAsString = arrivedAsString;
	}

	public String getDeadlineAsString() {
		return deadlineAsString;
	}

	public void setDeadlineAsString(String deadlineAsString) {
		this.deadlineAsString = deadlineAsString;
	}

	public String getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	public short getPriority() {
		return (short) priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isForwardable() {
		return forwardable;
	}

	public void setForwardable(boolean forwardable) {
		this.forwardable = forwardable;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLongLocked() {
		return longLocked;
	}

	public void setLongLocked(boolean longLocked) {
		this.longLocked = longLocked;
	}

	public boolean isOrphaned() {
		return orphaned;
	}

	public void setOrphaned(boolean orphaned) {
		this.orphaned = orphaned;
	}

	public boolean isReleasable() {
		return releasable;
	}

	public void setReleasable(boolean releasable) {
		this.releasable = releasable;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public boolean isUnopened() {
		return unopened;
	}

	public void setUnopened(boolean unopened) {
		this.unopened = unopened;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}
}
