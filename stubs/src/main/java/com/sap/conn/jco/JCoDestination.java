/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

import java.util.Properties;

/** A connection to an SAP system, made from the properties a DestinationDataProvider gives. */
public interface JCoDestination {

	String getDestinationName();

	Properties getProperties();

	JCoRepository getRepository() throws JCoException;

	void ping() throws JCoException;

	String createTID() throws JCoException;

	void confirmTID(String tid) throws JCoException;

	/** A destination with the same settings that may be changed without affecting this one. */
	JCoDestination createCustomDestination();
}
