/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** The fields of a locked work item. */
public class vWIFieldGroup {
	private String workItemTag;
	private vField[] workItemFields;

	public vWIFieldGroup() {
	}

	public vWIFieldGroup(String workItemTag) {
		this.workItemTag = workItemTag;
	}

	public String getWorkItemTag() {
		return workItemTag;
	}

	public void setWorkItemTag(String workItemTag) {
		this.workItemTag = workItemTag;
	}

	public vField[] getWorkItemFields() {
		return workItemFields;
	}

	public void setWorkItemFields(vField[] workItemFields) {
		this.workItemFields = workItemFields;
	}
}
