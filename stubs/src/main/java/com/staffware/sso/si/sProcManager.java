/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.si;

import com.staffware.sso.data.vAProc;
import com.staffware.sso.data.vAProcContent;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vProcDef;
import com.staffware.sso.data.vProcDefContent;
import com.staffware.sso.data.vProcId;
import com.staffware.sso.data.vStepContent;
import com.staffware.sso.data.vStepId;
import com.staffware.sso.standin.IProcessStandIn.NodeState;
import com.staffware.sso.standin.Server;

/** Reads the procedures of a node. */
public abstract class sProcManager {

	/** The node, through the session that made this manager. */
	protected abstract NodeState node() throws vException;

	public vProcId[] getProcIds() throws vException {
		return Server.procIds(node());
	}

	public vAProc[] getAProcs(String[] procTags, vAProcContent content) throws vException {
		return Server.aProcs(node(), procTags);
	}

	public vProcDef[] getProcDefs(vProcDefContent content) throws vException {
		return Server.procDefs(node());
	}

	public vStepId[] getSteps(String procTag, vStepContent content) throws vException {
		return Server.steps(node(), procTag);
	}
}
