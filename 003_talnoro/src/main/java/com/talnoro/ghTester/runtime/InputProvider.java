/*
 * Contract for asking a user to make a choice: getInput returns one of the option codes below, and
 * convertOptionToString turns a code into text.
 */
package com.talnoro.ghTester.runtime;

import java.util.Map;

public interface InputProvider {

	public static final int YES_NO_CANCEL_MODE = 0;
	public static final int YES_NO_MODE = 1;
	public static final int OK_CANCEL_MODE = 2;
	
	/**
	 * OK and YES share the value 0, so only the mode tells them apart.
	 */
	public static final int OK_OPTION = 0;
	public static final int CANCEL_OPTION = -1;
	public static final int YES_OPTION = 0;
	public static final int NO_OPTION = 1;
	public static final int TIMEOUT_OPTION = 2;
	
	public int getInput(Map<String, String> properties, int mode, 
			String message, String title, long maxWaitTimeMillis);
	
	String convertOptionToString(int option);
	
}
