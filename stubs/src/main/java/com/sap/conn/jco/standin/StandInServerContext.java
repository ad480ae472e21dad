/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import com.sap.conn.idoc.jco.JCoIDocServerContext;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerContext;

/** The context of one call received by a server (or run by the system itself). */
public final class StandInServerContext implements JCoServerContext, JCoIDocServerContext {
	private final JCoServer server;
	private final String function;
	private final String tid;
	private final String queue;

	StandInServerContext(JCoServer server, String function, String tid, String queue) {
		this.server = server;
		this.function = function;
		this.tid = tid;
		this.queue = queue;
	}

	@Override
	public JCoServer getServer() {
		return server;
	}

	@Override
	public boolean isTransactional() {
		return tid != null;
	}

	@Override
	public String getConnectionID() {
		return server == null ? "local" : server.getProgramID() + "-1";
	}

	@Override
	public String getFunctionName() {
		return function;
	}

	@Override
	public String getTID() {
		return tid;
	}

	@Override
	public String getQueueName() {
		return queue;
	}

	@Override
	public JCoServerContext getJCoServerContext() {
		return this;
	}
}
