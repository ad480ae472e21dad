package com.talnoro.ghTester.gui.tagawaretimeout;

/* Allowable units of time */
public enum TimeUnit {
	/**
	 * convertTimeStringToMillis treats any value other than MILLISECONDS as seconds.
	 */
	MILLISECONDS, SECONDS
}
