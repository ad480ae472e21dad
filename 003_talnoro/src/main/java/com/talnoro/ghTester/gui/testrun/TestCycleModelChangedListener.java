/*
 * Callbacks for changes to test cycles and to the project's join with one; TestCycleManagerPanel
 * registers an implementation with the test-run model.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;

public interface TestCycleModelChangedListener {
	void added(TestCycleDefinition testRun);
	void changed(TestCycleDefinition testRun);
	void deleted(TestCycleDefinition testRun);
	void closed(TestCycleDefinition testRun);
	void reopened(TestCycleDefinition testRun);
	/**
	 * autoSave tells the receiver whether to store the association immediately or only show it as
	 * pending.
	 */
	void joined(TestCycleAssociationDefinition assoc, boolean autoSave);
	void unjoined(TestCycleAssociationDefinition assoc);
}
