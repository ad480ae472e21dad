/*
 * Extends DefaultTransport with a constructor taking a ConnectionTransport and a SimpleXMLConfig
 * copy; all behaviour shown comes from DefaultTransport.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.config.SimpleXMLConfig;
import com.ibm.rational.rit.spi.transport.ConnectionTransport;

public class ConnectionTransportAdapter extends DefaultTransport {
	public ConnectionTransportAdapter(ConnectionTransport impl,
			SimpleXMLConfig configCopy) {
	}

}
