/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** Which parts of work items a query returns. */
public class vAWIContent {
	private final boolean[] flags;

	public vAWIContent() {
		this(true, true, true);
	}

	public vAWIContent(boolean flag0, boolean flag1, boolean flag2) {
		flags = new boolean[] { flag0, flag1, flag2 };
	}

	/** Whether the n-th part of the content is wanted. */
	public boolean wants(int part) {
		return flags[part];
	}
}
