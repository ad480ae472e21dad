/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.jbase;

import com.staffware.sso.data.vException;
import com.staffware.sso.standin.IProcessStandIn.NodeState;

/** Reads the procedures of a session's node. */
public class sProcManager extends com.staffware.sso.si.sProcManager {
	private final sSession session;

	sProcManager(sSession session) {
		this.session = session;
	}

	@Override
	protected NodeState node() throws vException {
		return session.node();
	}
}
