/*
 * Unchecked exception that carries only a message string.
 */
package com.talnoro.ghTester.datamodel.runtime;

@SuppressWarnings("serial")
public class DataModelOperationException extends RuntimeException {

	public DataModelOperationException(String string) {
		super(string);
	}

}
