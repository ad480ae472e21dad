package com.ibm.rational.rit.spi.transport;

/** Where the reply to a received message goes, opaque to the program. */
public interface SpiReplyData {
}
