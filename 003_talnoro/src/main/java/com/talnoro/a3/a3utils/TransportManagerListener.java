package com.talnoro.a3.a3utils;

import com.talnoro.config.Config;

/**
 * Is told of the transports that a {@link TransportManager} adds, updates and deletes.
 */
public interface TransportManagerListener {

	void transportAdded(String transportID, String templateType, Config transportConfig);

	void transportUpdated(String transportID, String templateType, Config transportConfig);

	void transportDeleted(String transportID, String templateType);
}
