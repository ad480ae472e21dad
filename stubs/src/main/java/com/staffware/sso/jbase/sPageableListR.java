/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.jbase;

import java.util.List;
import java.util.concurrent.Callable;

import com.staffware.sso.data.SWPLStatusType;
import com.staffware.sso.data.vException;

/** A list that can be refreshed from the server, telling whether anything changed. */
public class sPageableListR extends sPageableList {
	private final Callable<List<Object>> source;

	public sPageableListR(Callable<List<Object>> source) throws vException {
		super(call(source));
		this.source = source;
	}

	private static List<Object> call(Callable<List<Object>> source) throws vException {
		try {
			return source.call();
		} catch (vException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the list again: no change, items changed, or items added or removed. */
	public SWPLStatusType refresh(boolean rebuild) throws vException {
		List<Object> now = call(source);
		SWPLStatusType status;
		if (now.size() != items.size()) {
			status = SWPLStatusType.swPLListChanged;
		} else {
			status = SWPLStatusType.swPLNoChange;
			for (int i = 0; i < now.size(); i++) {
				if (!same(now.get(i), items.get(i))) {
					status = SWPLStatusType.swPLItemsChanged;
				}
			}
		}
		items = now;
		return status;
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof com.staffware.sso.data.vWorkItem && b instanceof com.staffware.sso.data.vWorkItem) {
			com.staffware.sso.data.vWorkItem x = (com.staffware.sso.data.vWorkItem) a;
			com.staffware.sso.data.vWorkItem y = (com.staffware.sso.data.vWorkItem) b;
			return x.getTag().equals(y.getTag()) && x.isLocked() == y.isLocked();
		}
		return a.equals(b);
	}
}
