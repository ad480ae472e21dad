/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** Which parts of cases a query returns. */
public class vACaseContent {
	private final boolean[] flags;

	public vACaseContent() {
		this(true);
	}

	public vACaseContent(boolean flag0) {
		flags = new boolean[] { flag0 };
	}

	/** Whether the n-th part of the content is wanted. */
	public boolean wants(int part) {
		return flags[part];
	}
}
