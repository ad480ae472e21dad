package com.ibm.rational.rit.spi.transport;

/** Makes the connections of a transport's settings. */
public interface ConnectionFactory {

	SpiConnection createConnection() throws SpiTransportException;
}
