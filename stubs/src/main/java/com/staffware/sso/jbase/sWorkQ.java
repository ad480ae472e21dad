/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.jbase;

import com.staffware.sso.data.vAWIContent;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vWICriteria;
import com.staffware.sso.data.vWIFGContent;
import com.staffware.sso.data.vWIFieldGroup;
import com.staffware.sso.standin.Server;

/** One work queue: its work items, locked, kept and released by the session's user. */
public class sWorkQ {
	private final sSession session;
	private final String queueTag;

	sWorkQ(sSession session, String queueTag) {
		this.session = session;
		this.queueTag = queueTag;
	}

	/** The work items that match the criteria's filter, as a list that can be refreshed. */
	public sPageableListR getAWorkItemList(vWICriteria criteria, vAWIContent content, int pageSize) throws vException {
		String filter = criteria == null ? null : criteria.getFilterExpression();
		return new sPageableListR(() -> Server.workItems(session.node(), queueTag, filter));
	}

	public vWIFieldGroup[] lockItems(String[] workItemTags, vWIFGContent content) throws vException {
		return Server.lock(session.node(), queueTag, workItemTags, session.user());
	}

	public void unlockItems(String[] workItemTags) throws vException {
		Server.unlock(session.node(), queueTag, workItemTags, session.user());
	}

	/** Saves the fields of locked items and unlocks them. */
	public void keepItems(vWIFieldGroup[] groups, boolean validate) throws vException {
		Server.keepOrRelease(session.node(), queueTag, groups, session.user(), false);
	}

	/** Saves the fields of locked items and releases them: their cases go on. */
	public void releaseItems(vWIFieldGroup[] groups, boolean validate) throws vException {
		Server.keepOrRelease(session.node(), queueTag, groups, session.user(), true);
	}
}
