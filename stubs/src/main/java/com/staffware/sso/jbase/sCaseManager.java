/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.jbase;

import com.staffware.sso.data.vACase;
import com.staffware.sso.data.vACaseContent;
import com.staffware.sso.data.vACaseCriteria;
import com.staffware.sso.data.vCase;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vField;
import com.staffware.sso.data.vProcId;
import com.staffware.sso.standin.Server;

/** Finds, closes and signals the cases of a session's node. */
public class sCaseManager {
	private final sSession session;

	sCaseManager(sSession session) {
		this.session = session;
	}

	public vProcId[] getProcIds() throws vException {
		return Server.procIds(session.node());
	}

	/** The cases of a procedure that match the criteria's filter. */
	public sPageableList getACaseList(vACaseCriteria criteria, String procTag, vACaseContent content, int pageSize) throws vException {
		return new sPageableList(Server.findCases(session.node(), criteria == null ? null : criteria.getFilterExpression(), procTag));
	}

	public vACase[] getACases(String[] caseTags, vACaseContent content) throws vException {
		return Server.cases(session.node(), caseTags);
	}

	/** A case with its field values. */
	public vCase getCase(String caseTag) throws vException {
		return Server.caseData(session.node(), caseTag);
	}

	/** Closes the active cases of the procedures that match a filter expression. */
	public void closeCasesByCriteria(String filterExpression, String[] procTags) throws vException {
		Server.closeCases(session.node(), filterExpression, procTags);
	}

	/** Triggers an event step of an active case. */
	public void triggerEvent(String caseTag, String stepName, vField[] fields, boolean recalculateDeadlines) throws vException {
		Server.triggerEvent(session.node(), caseTag, stepName, fields);
	}

	/** Triggers an event step of a case that has ended, which makes it active again. */
	public void triggerEvent(String caseTag, String stepName, boolean resurrect, vField[] fields) throws vException {
		Server.triggerEvent(session.node(), caseTag, stepName, fields);
	}
}
