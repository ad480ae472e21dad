package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

/**
 * A transport template that brings configurations saved by earlier versions up to date.
 */
public interface A3ConfigMigrator {

	/** @return the configuration of the transport with that ID, brought up to date */
	Config migrateTransport(String transportID, Config config);

	/**
	 * @param alias the logical transport the subscriber names
	 * @param transportID the physical transport bound to it
	 * @return the configuration of the subscriber, brought up to date
	 */
	Config migrateConsumer(String alias, String transportID, Config config);
}
