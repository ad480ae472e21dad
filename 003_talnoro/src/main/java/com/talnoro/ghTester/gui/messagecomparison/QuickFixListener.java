/*
 * Notified with a QuickFixEvent describing a performed repair command.
 */
package com.talnoro.ghTester.gui.messagecomparison;

public interface QuickFixListener {

	void repairCommandPerformed(QuickFixEvent quickFixEventSource);
	
}
