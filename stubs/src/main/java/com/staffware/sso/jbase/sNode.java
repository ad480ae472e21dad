/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.jbase;

import com.staffware.sso.data.vAGroupContent;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vNodeId;
import com.staffware.sso.standin.IProcessStandIn;
import com.staffware.sso.standin.IProcessStandIn.NodeState;
import com.staffware.sso.standin.Server;

/** A node seen by an administrator: its users and groups. */
public class sNode {
	private final NodeState node;

	public sNode(vNodeId nodeId, String user, String password) throws vException {
		node = IProcessStandIn.node(nodeId.getName());
		Server.login(node, user, password);
	}

	public sPageableList getUserList() throws vException {
		return new sPageableList(Server.users(node));
	}

	public sPageableList getAGroupList(vAGroupContent content, int pageSize) {
		return new sPageableList(Server.groups(node));
	}
}
