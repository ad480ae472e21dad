/*
 * Checked exception carrying only a message string, passed straight to Exception.
 */
package com.talnoro.ghTester.mapper;

public class MapperException extends Exception {

	public MapperException(final String message) {
		super(message);
	}
}
