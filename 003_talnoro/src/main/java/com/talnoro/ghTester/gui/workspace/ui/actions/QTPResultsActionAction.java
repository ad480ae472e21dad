/*
 * A menu action that shows the QTP results report stored at a given path. Only the path is kept,
 * and the report is shown again on every invocation.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.qtp.QTPReportRunner;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class QTPResultsActionAction extends AbstractAction {

	private final String m_resultsPath;

	/**
	 * The window and workspace arguments are accepted but not stored or used.
	 */
	public QTPResultsActionAction(String resultsPath, IWorkbenchWindow window, GHTesterWorkspace workspace) {
		putValue(Action.NAME, GHMessages.QTPResultsActionAction_viewQTPResult);
		m_resultsPath = resultsPath;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		QTPReportRunner.showReport(m_resultsPath);
	}
}
