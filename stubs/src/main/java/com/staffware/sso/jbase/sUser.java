/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.jbase;

import com.staffware.sso.data.SWSubProcPrecedenceType;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vField;
import com.staffware.sso.data.vUser;
import com.staffware.sso.standin.Server;

/** The user of a session: who it is, and starting cases as that user. */
public class sUser {
	private final sSession session;

	sUser(sSession session) {
		this.session = session;
	}

	public vUser getUserId() throws vException {
		return Server.user(session.node(), session.user());
	}

	/** Starts a case at the procedure's first step; returns the case number. */
	public String startCase(String procTag, String description, boolean validate, boolean sync, vField[] fields) throws vException {
		return Server.startCase(session.node(), session.user(), procTag, description, null, fields);
	}

	/** Starts a case at the named step; returns the case number. */
	public String startCase(String procTag, String description, SWSubProcPrecedenceType precedence, String startStep, boolean validate, boolean sync,
			vField[] fields) throws vException {
		return Server.startCase(session.node(), session.user(), procTag, description, startStep, fields);
	}
}
