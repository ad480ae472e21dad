/*
 * Wraps an IOException as a checked service exception.
 */
package com.talnoro.ghtester.rqm.common;

import java.io.IOException;

public class RQMServiceIOException extends RQMServiceException {

	private static final long serialVersionUID = 1L;

	public RQMServiceIOException(IOException e) {
		super(e);
	}

}
