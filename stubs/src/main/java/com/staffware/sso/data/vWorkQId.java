/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** Identifies a work queue. */
public class vWorkQId {
	private String tag;
	private String name;

	public vWorkQId() {
	}

	/** The tag of a work queue: node, queue name and whether it is a group queue. */
	public static String makeTag(String nodeName, String queueName, boolean groupQueue) {
		return nodeName + "|" + queueName + "|" + (groupQueue ? "G" : "U");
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
}
