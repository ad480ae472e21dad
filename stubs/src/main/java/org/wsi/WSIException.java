/*
 * Stand-in for the WS-I test tools' WSIException (org.wsi, shipped only as the WS-I download, not served
 * by any registry).
 */
package org.wsi;

public class WSIException extends Exception {

	public WSIException(String message) {
		super(message);
	}

	public WSIException(String message, Throwable cause) {
		super(message, cause);
	}
}
