package com.talnoro.a3.a3utils;

import com.talnoro.config.Config;

/**
 * Marks stored messages with the version of their format, which a message resource compares on
 * loading to decide whether to migrate it.
 */
public final class MessageConfig {

	/** The parameter that holds the version. */
	public static final String VERSION_PARAMETER = "_version";

	/** The version of the format that messages are stored in now. */
	public static final String VERSION = "1.2";

	private MessageConfig() {
	}

	public static void populateVersionNumber(final Config config) {
		config.set(VERSION_PARAMETER, VERSION);
	}
}
