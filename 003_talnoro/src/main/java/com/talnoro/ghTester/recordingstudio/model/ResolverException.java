package com.talnoro.ghTester.recordingstudio.model;

/**
 * Checked exception for a monitor id that cannot be resolved, keeping message and cause.
 */
public class ResolverException extends Exception {


	public ResolverException(String errorMessage, Throwable cause){
		super(errorMessage, cause);
	}

}
