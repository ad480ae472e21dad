package com.talnoro.ghTester.filemonitor.engine;

/**
 * Implemented by providers and monitors that poll for new log entries.
 */
public interface Polling {
	/**
	 * Specifies the polling interval for this provider/monitor.
	 * This value controls in a loose sense when any implementation
	 * polls for new log file entries.
	 */
	long getPollingInterval();

}
