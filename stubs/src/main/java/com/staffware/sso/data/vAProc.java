/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** A procedure with its number and status. */
public class vAProc {
	private String tag;
	private String name;
	private String procNumber;
	private SWProcStatusType status;

	public vAProc() {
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

	public String getProcNumber() {
		return procNumber;
	}

	public void setProcNumber(String procNumber) {
		this.procNumber = procNumber;
	}

	public SWProcStatusType getStatus() {
		return status;
	}

	public void setStatus(SWProcStatusType status) {
		this.status = status;
	}
}
