/*
 * Abstract checked base for all entity store failures; subclasses supply the message and an
 * optional cause.
 */
package com.talnoro.ghTester.datamodel.refactor;

public abstract class EntityStoreException extends Exception {

	public EntityStoreException() {
		super();
	}
	
	public EntityStoreException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public EntityStoreException(String message) {
		super(message);
	}	
}
