/*
 * Registers and removes path selection listeners, and passes repair success and failure messages
 * on for logging.
 */
package com.talnoro.ghTester.gui.messagecomparison;

public interface PathSelectionProvider {
	void addPathSelectionListener(SelectionListener listener);
	
	void removePathSelectionListener(SelectionListener listener);
	
	void logRepairFailureMessage(String msg);
	
	void logRepairSuccessMessage(String msg);
}
