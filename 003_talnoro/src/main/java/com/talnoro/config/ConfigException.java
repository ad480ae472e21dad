package com.talnoro.config;

import com.talnoro.utils.throwable.GHException;

/**
 * A configuration that cannot be read or interpreted: a malformed or unreadable XML document, or
 * a value or child that a reader needs and does not find.
 */
public class ConfigException extends GHException {

	private static final long serialVersionUID = 1L;

	public ConfigException(final String message) {
		super(message);
	}

	public ConfigException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
