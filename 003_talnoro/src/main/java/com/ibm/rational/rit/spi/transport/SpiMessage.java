package com.ibm.rational.rit.spi.transport;

/** A message of a transport plug-in, opaque to the program. */
public interface SpiMessage {
}
