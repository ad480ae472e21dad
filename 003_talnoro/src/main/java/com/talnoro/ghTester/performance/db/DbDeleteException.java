package com.talnoro.ghTester.performance.db;

/**
 * An exception thrown when a run time error occurs when deleting perf test instances
 * from the viewer database.
 */
public class DbDeleteException extends Exception {
	
	/**
	 * Constructs an <code>Exception</code> instance.
	 * 
	 * @param arg0  error message
	 */
	public DbDeleteException( String arg0 ) {
		super( arg0 );
	}
	
	
	/**
	 * Without an explicit message, Exception derives one from the cause.
	 */
	public DbDeleteException( Throwable arg0 ) {
		super( arg0 );
	}
	
	
	public DbDeleteException( String arg0, Throwable arg1 ) {
		super( arg0, arg1 );
	}
}
