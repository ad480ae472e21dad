/*
 * Creates report views as a GenericReport built from the workspace's project alone; the workbench
 * window argument is never used.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

public class GenericReportFactory implements ReportViewFactory{

	@Override
	public ReportView newInstance(GHTesterWorkspace workspace, IWorkbenchWindow window) {
		return new GenericReport(workspace.getProject());
	}

}
