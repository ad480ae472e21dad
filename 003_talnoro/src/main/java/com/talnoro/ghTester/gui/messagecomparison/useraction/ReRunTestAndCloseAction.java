/*
 * Toolbar action that saves or discards pending edits, re-runs the test with no job listeners, and
 * then closes the comparison frame.
 */
package com.talnoro.ghTester.gui.messagecomparison.useraction;

import com.talnoro.ghTester.runtime.jobs.JobStatusListener;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.Icon;

/**
 * Action that saves pending changes, re-runs the test and closes the comparison frame.
 */
public class ReRunTestAndCloseAction extends AbstractReRunTestAction {

	private static final long serialVersionUID = 1L;

	ReRunTestAndCloseAction(UserActionFactory userActionFactoryImpl, String actionName, Icon icon) {
		super(userActionFactoryImpl, actionName, icon);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// The order matters: the resource is saved or discarded before the run starts, and the
		// frame closes only after the run has been launched.
		saveChanges();
		runTest(getModifiersFactory(Collections.<JobStatusListener>emptyList()));
		closeComparisonFrame();
	}
}
