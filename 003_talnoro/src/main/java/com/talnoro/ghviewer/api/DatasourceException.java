/*
 * Checked failure of starting or shutting down a datasource, with an optional cause.
 */
package com.talnoro.ghviewer.api;

public class DatasourceException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatasourceException(String message) {
		super(message);
	}

	public DatasourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
