/*
 * Reuses the OpenActionAction flow for environment task console events, changing only the
 * perspective it switches to and the warning shown when the resource is missing.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.EnvironmentTaskActionConsoleEvent;

public class OpenEnvironmentTaskActionAction extends OpenActionAction {

    public OpenEnvironmentTaskActionAction(EnvironmentTaskActionConsoleEvent cxt, IWorkbenchWindow window, Project project) {
        super(cxt, window, project);
    }

    @Override
    protected String getPerspectiveId() {
        // Environment task actions open in this perspective, not in the design perspective the
        // superclass uses.
        return "architectureschool.perspective";
    }

    @Override
    protected String getActionNotFoundMessageText() {
        return GHMessages.OpenEnvironmentTaskActionAction_couldNotLocate;
    }
}
