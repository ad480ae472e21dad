package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Transport;

/**
 * Creates the transport of an ID that a transport manager has no definition of, from where the
 * program keeps its transports.
 */
public interface TransportFetcher {

	/** @return the transport, added to the manager */
	Transport fetch(String id, Integer instance, TransportManager manager) throws TransportManagerException;
}
