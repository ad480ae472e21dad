package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.ghTester.gui.TestNode;

/**
 * Callback for populating model objects - when test definitions or stubs are being created
 *
 */
public interface MessageActionPopulatorInsertionCallback {
	
	/**
	 * Returns the node that start actions are added under; it may be actionTree itself.
	 */
	TestNode insertPreStart(TestNode actionTree);

	TestNode insertPreFinal(TestNode actionTree);

}
