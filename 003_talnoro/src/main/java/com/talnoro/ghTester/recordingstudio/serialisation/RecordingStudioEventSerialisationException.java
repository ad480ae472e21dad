/*
 * GHException subclass for recording studio event serialisation failures, created with a message
 * and optionally a cause.
 */
package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.utils.throwable.GHException;

public class RecordingStudioEventSerialisationException extends GHException {

	public RecordingStudioEventSerialisationException(final String message) {
		super(message);
	}

	public RecordingStudioEventSerialisationException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
