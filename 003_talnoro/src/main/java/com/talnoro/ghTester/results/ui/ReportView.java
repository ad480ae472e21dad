package com.talnoro.ghTester.results.ui;

import com.talnoro.ghTester.results.model.ExecutedResourceDetails;

import javax.swing.JComponent;

/**
 * One tab of the results gallery's report area: it shows a report of the selected execution.
 */
public interface ReportView {

	JComponent getPane();

	/**
	 * Shows the report of the given execution; null clears it. Called off the Swing thread.
	 */
	void setInstanceID(ExecutedResourceDetails selected);
}
