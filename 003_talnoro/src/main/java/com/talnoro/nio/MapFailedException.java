package com.talnoro.nio;

import java.io.IOException;

/**
 * A file could not be mapped into memory, as happens with large files in a 32-bit JVM.
 */
public class MapFailedException extends IOException {

	private static final long serialVersionUID = 1L;

	public MapFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
