/*
 * Checked failure of building a dictionary from its configuration and a results database pool,
 * with an optional cause.
 */
package com.talnoro.ghviewer.dictionary;

public class DictionaryFactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public DictionaryFactoryException(String message) {
		super(message);
	}

	public DictionaryFactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
