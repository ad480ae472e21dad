package com.talnoro.utils;

import com.talnoro.utils.throwable.GHException;

/**
 * The project has no usable results database configured (no driver): results are not stored.
 */
public class NoDatabaseConfiguredException extends GHException {

	private static final long serialVersionUID = 1L;

	public NoDatabaseConfiguredException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
