/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.jbase;

import java.util.ArrayList;
import java.util.List;

/** A list of items returned by the server. */
public class sPageableList {
	protected List<Object> items;

	public sPageableList(List<Object> items) {
		this.items = new ArrayList<>(items);
	}

	public int getAvailableCnt() {
		return items.size();
	}

	public Object getItem(int index) {
		return items.get(index);
	}
}
