package com.talnoro.ghTester.gui;

/**
 * Transport impl classes may provide a schema representing their action's headers by implementing 
 * this interface.
 */
public interface TransportHeaderSchemaNameSuffix {

	/**
	 * @return the suffix of the transport header schema name
	 */
	String getTransportHeaderSchemaNameSuffix();

}
