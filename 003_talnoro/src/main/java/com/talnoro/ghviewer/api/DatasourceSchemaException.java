/*
 * Checked failure for a subsource or counter that a schema lacks or already defines.
 */
package com.talnoro.ghviewer.api;

public class DatasourceSchemaException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatasourceSchemaException(String message) {
		super(message);
	}

	public DatasourceSchemaException(String message, Throwable cause) {
		super(message, cause);
	}
}
