package com.talnoro.ghTester.commandline;

/** Flag to indicate what to do in runtests when logging the Results Server URL to console.
 */
public enum ResultsServerUrlCmdLineLogging {
	//Don't log the URL
	IGNORE,
	//Log a Result Server URL formed from the server ID + results set ID + results report ID 
	RELATIVE,
	//Use the result server override property as the URL without any processing
	ABSOLUTE;

	/**
	 * The option is matched ignoring case, so "relative" gives RELATIVE. An unknown option gives
	 * IGNORE, and so does null, because its NullPointerException is caught.
	 */
	public static ResultsServerUrlCmdLineLogging valueOfCmdLineOption(String option) {
		try {
			return ResultsServerUrlCmdLineLogging.valueOf(option.toUpperCase());
		}
		catch (Exception e) {
			return IGNORE;
		}
	}

}
