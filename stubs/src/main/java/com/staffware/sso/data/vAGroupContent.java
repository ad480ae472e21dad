/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** Which parts of groups a query returns. */
public class vAGroupContent {
	private final boolean[] flags;

	public vAGroupContent() {
		this(true, true);
	}

	public vAGroupContent(boolean flag0, boolean flag1) {
		flags = new boolean[] { flag0, flag1 };
	}

	/** Whether the n-th part of the content is wanted. */
	public boolean wants(int part) {
		return flags[part];
	}
}
