/*
 * A RunAction fixed to the command ID "com.talnoro.ghTester.testexecution.rundouble", passing the
 * page and ID provider through unchanged.
 */
package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

public class RunDoubleClickAction extends RunAction {

    public RunDoubleClickAction(GHTesterWorkspace workspace, IWorkbenchPage page, RunnableIdProvider resourceIdProvider) {
        super(page, resourceIdProvider, "com.talnoro.ghTester.testexecution.rundouble");
    }
}
