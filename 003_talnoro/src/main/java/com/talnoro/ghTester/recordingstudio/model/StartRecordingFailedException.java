/*
 * Unchecked exception for a recording that failed to start, keeping the underlying cause with the
 * message.
 */
package com.talnoro.ghTester.recordingstudio.model;

public class StartRecordingFailedException extends RuntimeException {
    public StartRecordingFailedException(final String message,
                                         final Throwable cause) {
        super(message,
              cause);
    }
}
