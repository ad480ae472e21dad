package com.talnoro.ghTester.server;

/**
 * A checked exception for throwing from the automation server REST API
 * wrapper classes
 *
 */

public class AutomationServerApiException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;
	
	public AutomationServerApiException( int code, String message) {
		super(message);
		this.code = code;
	}
	
	public AutomationServerApiException( Throwable cause) {
		super(cause);		
	}

	public int getCode() {
		return code;
	}
	
	
}
