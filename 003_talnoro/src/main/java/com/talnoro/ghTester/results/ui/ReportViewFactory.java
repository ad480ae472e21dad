package com.talnoro.ghTester.results.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

/**
 * Creates a report view; contributed to the extension point that {@link ReportViewFactoryRegistry}
 * reads.
 */
public interface ReportViewFactory {

	/**
	 * @return the view, or null when this report is not offered
	 */
	ReportView newInstance(GHTesterWorkspace workspace, IWorkbenchWindow window);
}
