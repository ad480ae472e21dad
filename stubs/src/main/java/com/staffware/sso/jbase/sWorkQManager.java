/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.jbase;

import com.staffware.sso.data.vCDQPDef;
import com.staffware.sso.data.vException;
import com.staffware.sso.standin.Server;

/** The work queues a session's user may open. */
public class sWorkQManager {
	private final sSession session;

	sWorkQManager(sSession session) {
		this.session = session;
	}

	public sPageableList getAWorkQList() throws vException {
		return new sPageableList(Server.queues(session.node(), session.user()));
	}

	public vCDQPDef[] getCDQPDefs(String queueTag) throws vException {
		return Server.cdqp(session.node(), queueTag);
	}
}
