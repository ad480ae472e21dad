/*
 * Stand-in for SAP JCo (distributed only by SAP, not served by any registry): a small working
 * JCo over the SAP stand-in of this machine (com.sap.conn.jco.standin.SapStandIn).
 */
package com.sap.conn.jco;

import java.util.Properties;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.standin.SapStandIn;

/** Makes destinations from the registered DestinationDataProvider. */
public final class JCoDestinationManager {

	private JCoDestinationManager() {
	}

	public static JCoDestination getDestination(String name) throws JCoException {
		DestinationDataProvider provider = Environment.getDestinationDataProvider();
		if (provider == null) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "No DestinationDataProvider is registered");
		}
		Properties properties;
		try {
			properties = provider.getDestinationProperties(name);
		} catch (RuntimeException e) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, e.getMessage());
		}
		if (properties == null) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "Destination " + name + " does not exist");
		}
		return SapStandIn.destination(name, properties);
	}
}
