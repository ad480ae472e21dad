/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

/** Gives the connection properties (jco.client.*) of named destinations. */
public interface DestinationDataProvider {
	String JCO_ASHOST = "jco.client.ashost";
	String JCO_SYSNR = "jco.client.sysnr";
	String JCO_CLIENT = "jco.client.client";
	String JCO_USER = "jco.client.user";
	String JCO_PASSWD = "jco.client.passwd";
	String JCO_LANG = "jco.client.lang";
	String JCO_GWHOST = "jco.client.gwhost";
	String JCO_REPOSITORY_DEST = "jco.destination.repository_destination";

	Properties getDestinationProperties(String destinationName);

	boolean supportsEvents();

	void setDestinationDataEventListener(DestinationDataEventListener listener);
}
