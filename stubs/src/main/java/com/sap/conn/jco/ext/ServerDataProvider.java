/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

/** Gives the properties (jco.server.*) of named servers. */
public interface ServerDataProvider {
	String JCO_GWHOST = "jco.server.gwhost";
	String JCO_GWSERV = "jco.server.gwserv";
	String JCO_PROGID = "jco.server.progid";
	String JCO_REP_DEST = "jco.server.repository_destination";
	String JCO_CONNECTION_COUNT = "jco.server.connection_count";

	Properties getServerProperties(String serverName);

	boolean supportsEvents();

	void setServerDataEventListener(ServerDataEventListener listener);
}
