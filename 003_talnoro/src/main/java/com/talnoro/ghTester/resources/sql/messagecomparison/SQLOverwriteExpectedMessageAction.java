/*
 * Hands the SQL overwrite repair handler to the generic overwrite-expected-message action, so the
 * inherited action logic runs with SQL message handling.
 */
package com.talnoro.ghTester.resources.sql.messagecomparison;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.messagerepair.SqlOverwriteMessageRepairHandler;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedMessageAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

public class SQLOverwriteExpectedMessageAction extends OverwriteExpectedMessageAction {

    public SQLOverwriteExpectedMessageAction(FieldUpdateContext cxt, IWorkbenchWindow workbenchWindow, Project project) {

        // Each action builds its own handler from the same context and project it passes to the
        // superclass.
        super(cxt, workbenchWindow, project, new SqlOverwriteMessageRepairHandler(cxt, project));
    }
}
