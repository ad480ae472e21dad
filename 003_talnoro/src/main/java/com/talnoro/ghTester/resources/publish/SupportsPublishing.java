package com.talnoro.ghTester.resources.publish;

import java.io.File;

/**
 * Implemented by resources that can publish a results report file under a given name.
 */
public interface SupportsPublishing {

	/**
	 * Publish a results report.
	 * 
	 * @param reportName
	 * 		the name of the report to be published
	 * @param file
	 * 		the report file
	 * @param path 
	 * 		the resource path of the action
	 */
	void publishResultsReport(String reportName, File file, String path);	
}
