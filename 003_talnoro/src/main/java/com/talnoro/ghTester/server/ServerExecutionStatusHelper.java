package com.talnoro.ghTester.server;

import com.talnoro.licence.ContainerUtils;
import com.hcl.test.qs.ExecutionInstance;
import com.hcl.test.qs.execution.QSExecutionStatus;
import com.hcl.test.qs.resultsregistry.ResultStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process-wide singleton. Both URLs are read from the environment once, when the class
 * initialises, and never change afterwards.
 */
public class ServerExecutionStatusHelper {

	/**
	 * Environment variable holding the results publish URL; when it is set,
	 * results are always published
	 */
	public static final String PUBLISH_URL_ENVIRONMENT_VAR = "PUBLISH_URL";

	public static final String EXEC_STATUS_ENVIRONMENT_VAR = "EXEC_STATUS_URL";

	private static final Logger LOGGER = Logger.getLogger(ServerExecutionStatusHelper.class.getName()); 
	
	/**
	 * This is null when the variable is unset.
	 */
	private final String statusURL = System.getenv(EXEC_STATUS_ENVIRONMENT_VAR);

	private final String publishURL = System.getenv(PUBLISH_URL_ENVIRONMENT_VAR);

	private QSExecutionStatus executionStatus;

	private static final ServerExecutionStatusHelper INSTANCE = new ServerExecutionStatusHelper();

	/**
	 * Get the singleton instance
	 *
	 * @return
	 * 		the helper
	 */
	public static ServerExecutionStatusHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Get the publish URL for this test execution
	 *
	 * @return
	 * 		the URL that should be used for publishing the results or {@code null} if not available
	 */
	public synchronized String getResultsPublishURL() {
		return publishURL;
	}

	/**
	 * Is "always publish" required for this test execution
	 *
	 * @return
	 * 		{@code true} if "always publish" is required
	 */
	public synchronized boolean isAlwaysPublishResults() {
		// Only the presence of the variable is checked, not the form of the URL.
		if (publishURL != null) {
			return true;
		}
		return false;
	}

	/**
	 * Get the status URL for this test execution
	 *
	 * @return
	 * 		the URL that should be used for status updates or {@code null} if not available
	 */
	public String getExecStatusURL() {
		return statusURL;
	}

	/**
	 * Update the execution status
	 *
	 * @param status
	 * 		the status
	 */
	public synchronized void updateExecStatus(ResultStatus status) {
		// This is a no-op unless a status URL is set and Docker test runs are active.
		if (statusURL != null && ContainerUtils.isDockerRunTests()) {
			try {
				// Created on first use and reused after that. If construction throws, the field
				// stays null and the next update tries again.
				if (executionStatus == null) {
					executionStatus = new QSExecutionStatus(statusURL);
				}
				
				LOGGER.log(Level.INFO, "Reporting execution status: " + status);
				
				ExecutionInstance server = executionStatus.getServer();
				server.getExecutionServices().updateStatus(status);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "A failure occurred updating status on server: " + e, e);		
			}
		}
	}
}
