/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRepository;

/**
 * A server registered under a program ID at the gateway of an SAP system; while started, it
 * receives the calls the system sends to that program ID.
 */
public interface JCoServer {

	String getProgramID();

	String getGatewayHost();

	String getGatewayService();

	JCoRepository getRepository() throws JCoException;

	JCoServerState getState();

	void start();

	void stop();

	void setConnectionCount(int count);

	int getConnectionCount();

	void setCallHandlerFactory(JCoServerFunctionHandlerFactory factory);

	void setTIDHandler(JCoServerTIDHandler handler);

	void addServerStateChangedListener(JCoServerStateChangedListener listener);

	void addServerErrorListener(JCoServerErrorListener listener);

	void addServerExceptionListener(JCoServerExceptionListener listener);
}
