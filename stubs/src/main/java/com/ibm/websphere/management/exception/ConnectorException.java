/*
 * Stand-in for the WebSphere admin client's ConnectorException (not served by any registry).
 */
package com.ibm.websphere.management.exception;

public class ConnectorException extends Exception {

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
