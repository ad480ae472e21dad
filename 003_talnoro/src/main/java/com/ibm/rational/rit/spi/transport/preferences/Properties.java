package com.ibm.rational.rit.spi.transport.preferences;

/** Named values: a transport's settings or a message's headers. */
public interface Properties {

	/** @return the value, or null where there is none */
	String getValue(String propertyName);
}
