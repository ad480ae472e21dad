package com.talnoro.ghTester.performance.api;

/**
 * Lists the possible conditions that may result from a method call to a slave API
 */
public enum APIStatus { 
	/**
	 * OK is the only success value. The other three are failure conditions.
	 */
	OK, 
	NO_CONNECTION, 
	SLAVE_BUSY, 
	SLAVE_ERROR
}
