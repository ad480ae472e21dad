/*
 * Stand-in for the WebSphere admin client's ConfigServiceException (not served by any registry).
 */
package com.ibm.websphere.management.exception;

public class ConfigServiceException extends Exception {

	public ConfigServiceException(String message) {
		super(message);
	}
}
