package com.ibm.rational.rit.spi.transport;

/** A transport over direct connections. */
public interface ConnectionTransport extends SpiTransport {
}
