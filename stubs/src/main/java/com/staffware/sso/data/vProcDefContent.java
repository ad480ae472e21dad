/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** Which parts of procedure definitions a query returns. */
public class vProcDefContent {
	private final boolean[] flags;

	public vProcDefContent() {
		this(true, true, true, true, true, true);
	}

	public vProcDefContent(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
		flags = new boolean[] { flag0, flag1, flag2, flag3, flag4, flag5 };
	}

	/** Whether the n-th part of the content is wanted. */
	public boolean wants(int part) {
		return flags[part];
	}
}
