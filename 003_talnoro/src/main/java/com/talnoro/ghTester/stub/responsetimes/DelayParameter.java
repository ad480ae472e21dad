/*
 * Keys under which a response configuration stores its string parameter values.
 */
package com.talnoro.ghTester.stub.responsetimes;

public enum DelayParameter {

	MIN, 
	MAX,
	RESOURCE_ID,
	INITIAL_OFFSET;
	
}
