package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

/**
 * A transport template that brings configurations saved by earlier versions up to date.
 */
public interface A3ConfigMigrator {

	/** @return the configuration of the transport with that ID, brought up to date */
	Config migrateTransport(String transportID, Config config);

	/** @return the configuration of a subscriber to the transport, brought up to date */
	Config migrateConsumer(String transportID, String formatterID, Config config);
}
