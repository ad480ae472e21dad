package com.ibm.rational.rit.spi.transport;

import com.ibm.rational.rit.spi.transport.preferences.Properties;

/** A transport whose messages go through a broker: publish, subscribe, request and reply. */
public interface MomTransport extends SpiTransport {

	ConnectionFactory createConnectionFactory(Properties config);
}
