/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.jbase;

import com.staffware.sso.data.vException;
import com.staffware.sso.data.vNode;
import com.staffware.sso.data.vNodeId;
import com.staffware.sso.standin.IProcessStandIn;
import com.staffware.sso.standin.IProcessStandIn.NodeState;
import com.staffware.sso.standin.Server;

/** A logged-in session with an iProcess node; it makes the managers. */
public class sSession {
	private final vNodeId nodeId;
	private final NodeState node;
	private final String user;
	private final int sessionId;
	private boolean connected = true;

	public sSession(vNodeId nodeId, String user, String password) throws vException {
		this.nodeId = nodeId;
		this.node = IProcessStandIn.node(nodeId.getName());
		this.user = user;
		this.sessionId = Server.login(node, user, password);
	}

	NodeState node() throws vException {
		if (!connected) {
			throw new vException("The session is disconnected", com.staffware.sso.data.SWErrorCodeType.swNo_LoginErr,
					com.staffware.sso.data.SWErrorGroupType.swSEOClientException);
		}
		return node;
	}

	String user() {
		return user;
	}

	public int getSessionId() {
		return sessionId;
	}

	public vNodeId getNodeId() {
		return nodeId;
	}

	public vNode getNode() throws vException {
		return Server.describe(node());
	}

	public void disconnect() throws vException {
		connected = false;
	}

	public sProcManager create_sProcManager() {
		return new sProcManager(this);
	}

	public sCaseManager create_sCaseManager() {
		return new sCaseManager(this);
	}

	public sWorkQManager create_sWorkQManager() {
		return new sWorkQManager(this);
	}

	public sWorkQ create_sWorkQ(String queueTag) {
		return new sWorkQ(this, queueTag);
	}

	public sUser create_sUser() {
		return new sUser(this);
	}
}
