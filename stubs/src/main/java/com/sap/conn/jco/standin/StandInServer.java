/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.jco.JCoIDocHandler;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.idoc.jco.JCoIDocServer;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.server.JCoServerErrorListener;
import com.sap.conn.jco.server.JCoServerExceptionListener;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;
import com.sap.conn.jco.server.JCoServerState;
import com.sap.conn.jco.server.JCoServerStateChangedListener;
import com.sap.conn.jco.server.JCoServerTIDHandler;

/**
 * A JCo (IDoc) server of the stand-in: started, it registers its program ID at the gateway of
 * the stand-in SAP system named by jco.server.gwhost, and receives the RFC calls and IDocs that
 * are sent to that program ID.
 */
public final class StandInServer implements JCoIDocServer {
	private final String name;
	private final Properties properties;
	private final List<JCoServerStateChangedListener> stateListeners = new CopyOnWriteArrayList<>();
	private final List<JCoServerErrorListener> errorListeners = new CopyOnWriteArrayList<>();
	private final List<JCoServerExceptionListener> exceptionListeners = new CopyOnWriteArrayList<>();
	private volatile JCoServerState state = JCoServerState.STOPPED;
	private StandInSystem system;
	private JCoServerFunctionHandlerFactory callHandlerFactory;
	private JCoServerTIDHandler tidHandler;
	private JCoIDocHandlerFactory idocHandlerFactory;
	private int connectionCount = 1;

	public StandInServer(String name, Properties properties) {
		this.name = name;
		this.properties = (Properties) properties.clone();
	}

	@Override
	public String getProgramID() {
		return properties.getProperty("jco.server.progid");
	}

	@Override
	public String getGatewayHost() {
		return properties.getProperty("jco.server.gwhost");
	}

	@Override
	public String getGatewayService() {
		return properties.getProperty("jco.server.gwserv");
	}

	@Override
	public JCoRepository getRepository() throws JCoException {
		String destination = properties.getProperty("jco.server.repository_destination");
		if (destination == null || destination.isEmpty()) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "Server " + name + " has no repository destination");
		}
		return JCoDestinationManager.getDestination(destination).getRepository();
	}

	@Override
	public JCoServerState getState() {
		return state;
	}

	boolean isRunning() {
		return state == JCoServerState.ALIVE;
	}

	@Override
	public synchronized void start() {
		if (isRunning()) {
			return;
		}
		try {
			system = SapStandIn.system(getGatewayHost());
		} catch (JCoException e) {
			for (JCoServerExceptionListener l : exceptionListeners) {
				l.serverExceptionOccurred(this, null, null, e);
			}
			return;
		}
		system.servers.add(this);
		setState(JCoServerState.STARTED);
		setState(JCoServerState.ALIVE);
	}

	@Override
	public synchronized void stop() {
		if (system != null) {
			system.servers.remove(this);
		}
		if (state != JCoServerState.STOPPED) {
			setState(JCoServerState.STOPPING);
			setState(JCoServerState.STOPPED);
		}
	}

	private void setState(JCoServerState newState) {
		JCoServerState old = state;
		state = newState;
		for (JCoServerStateChangedListener l : stateListeners) {
			l.serverStateChangeOccurred(this, old, newState);
		}
	}

	/**
	 * Only stores the count; no gateway connections are opened. In SAP JCo, this count is the
	 * number of connections the server registers at the gateway.
	 */
	@Override
	public void setConnectionCount(int count) {
		connectionCount = count;
	}

	@Override
	public int getConnectionCount() {
		return connectionCount;
	}

	@Override
	public void setCallHandlerFactory(JCoServerFunctionHandlerFactory factory) {
		callHandlerFactory = factory;
	}

	@Override
	public void setTIDHandler(JCoServerTIDHandler handler) {
		tidHandler = handler;
	}

	@Override
	public void setIDocHandlerFactory(JCoIDocHandlerFactory factory) {
		idocHandlerFactory = factory;
	}

	@Override
	public JCoIDocHandlerFactory getIDocHandlerFactory() {
		return idocHandlerFactory;
	}

	@Override
	public void addServerStateChangedListener(JCoServerStateChangedListener l) {
		stateListeners.add(l);
	}

	@Override
	public void addServerErrorListener(JCoServerErrorListener l) {
		errorListeners.add(l);
	}

	@Override
	public void addServerExceptionListener(JCoServerExceptionListener l) {
		exceptionListeners.add(l);
	}

	/** Receives an RFC call sent to this server's program ID. */
	void call(StandInFunction function, String tid, String queue) throws JCoException {
		StandInServerContext context = new StandInServerContext(this, function.getName(), tid, queue);
		if (tid != null && tidHandler != null && !tidHandler.checkTID(context, tid)) {
			return;
		}
		JCoServerFunctionHandler handler = callHandlerFactory == null ? null : callHandlerFactory.getCallHandler(context, function.getName());
		if (handler == null) {
			throw new JCoException(JCoException.JCO_ERROR_FUNCTION_NOT_FOUND, "Function " + function.getName() + " is not handled by " + getProgramID());
		}
		try {
			handler.handleRequest(context, function);
		} catch (AbapException e) {
			rollback(context, tid);
			throw e;
		} catch (RuntimeException e) {
			rollback(context, tid);
			exceptionOccurred(context, e);
			throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, e.toString());
		} catch (Error e) {
			rollback(context, tid);
			for (JCoServerErrorListener l : errorListeners) {
				l.serverErrorOccurred(this, context.getConnectionID(), context, e);
			}
			throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, e.toString());
		}
		if (tid != null && tidHandler != null) {
			tidHandler.commit(context, tid);
		}
	}

	/** Receives IDocs sent to this server's program ID; returns whether a handler took them. */
	public boolean deliver(IDocDocumentList idocs, String tid) {
		StandInServerContext context = new StandInServerContext(this, "IDOC_INBOUND_ASYNCHRONOUS", tid, null);
		if (tid != null && tidHandler != null && !tidHandler.checkTID(context, tid)) {
			return true;
		}
		JCoIDocHandler handler = idocHandlerFactory == null ? null : idocHandlerFactory.getIDocHandler(context);
		if (handler == null) {
			return false;
		}
		try {
			handler.handleRequest(context, idocs);
		} catch (RuntimeException e) {
			rollback(context, tid);
			exceptionOccurred(context, e);
			return true;
		}
		if (tid != null && tidHandler != null) {
			tidHandler.commit(context, tid);
			tidHandler.confirmTID(context, tid);
		}
		return true;
	}

	void confirm(String tid) {
		if (tidHandler != null) {
			tidHandler.confirmTID(new StandInServerContext(this, null, tid, null), tid);
		}
	}

	private void rollback(StandInServerContext context, String tid) {
		if (tid != null && tidHandler != null) {
			tidHandler.rollback(context, tid);
		}
	}

	private void exceptionOccurred(StandInServerContext context, Exception e) {
		for (JCoServerExceptionListener l : exceptionListeners) {
			l.serverExceptionOccurred(this, context.getConnectionID(), context, e);
		}
	}

	@Override
	public String toString() {
		return name + " (" + getProgramID() + "@" + getGatewayHost() + ")";
	}
}
