/*
 * Supplies TransportAndFormatterProvider instances without callers naming an implementation class.
 */
package com.talnoro.ghTester.gui;

public interface TransportAndFormatterProviderFactory {
	
	TransportAndFormatterProvider createTransportAndFormatterProvider();

}
