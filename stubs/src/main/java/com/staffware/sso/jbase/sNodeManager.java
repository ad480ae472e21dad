/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.jbase;

import com.staffware.sso.data.SWErrorCodeType;
import com.staffware.sso.data.SWErrorGroupType;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vNode;
import com.staffware.sso.standin.IProcessStandIn;
import com.staffware.sso.standin.Server;

/** Finds the iProcess nodes (here: those of the stand-in). */
public class sNodeManager {
	private int[] udpPorts = new int[0];

	public void setUDPPortNumbers(int[] ports) {
		udpPorts = ports.clone();
	}

	public void refresh() throws vException {
		IProcessStandIn.nodes();
	}

	public vNode[] getNodes() throws vException {
		return Server.nodes();
	}

	/** The node of that name on that computer, or an error if there is none. */
	public vNode verifyNode(String computerName, String nodeName) throws vException {
		vNode node = Server.describe(IProcessStandIn.node(nodeName));
		if (node.getComputerName() != null && !node.getComputerName().isEmpty() && !node.getComputerName().equalsIgnoreCase(computerName)) {
			throw new vException("Node " + nodeName + " is not on " + computerName, SWErrorCodeType.swNo_SuchItemErr, SWErrorGroupType.swSEOServerException);
		}
		return node;
	}
}
