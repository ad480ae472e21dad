/*
 * Creates a host transport for a loaded SPI implementation object, choosing the adapter by the
 * interface the object implements.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.ibm.rational.rit.spi.transport.ConnectionTransport;
import com.ibm.rational.rit.spi.transport.MomTransport;

public class TransportFactory {
    private TransportFactory() {
    }

    /**
     * The config is written into a fresh SimpleXMLConfig that the adapter keeps. MomTransport is
     * tested first, so an object implementing both interfaces gets the MOM adapter. An object
     * implementing neither yields null.
     */
    public static Transport createTransport(String name, Object impl, Config config) {
        SimpleXMLConfig configCopy = new SimpleXMLConfig();
        config.copyTo(configCopy);

        if (impl instanceof MomTransport)
            return new MomTransportAdapter(name, (MomTransport) impl, configCopy);

        if (impl instanceof ConnectionTransport)
            return new ConnectionTransportAdapter((ConnectionTransport) impl, configCopy);

        return null;
    }
}
