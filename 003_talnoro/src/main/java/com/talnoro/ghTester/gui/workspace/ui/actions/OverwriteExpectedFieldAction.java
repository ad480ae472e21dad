package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.repair.message.OverwriteExpectedFieldRepairer;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

/**
 * Presents a FieldAction console with a means to overwrite the expected message field for the provided event details.
 *
 */
public class OverwriteExpectedFieldAction extends FieldUpdateConsoleAction {

    /**
     * Uses the icon of OverwriteExpectedMessageAction. The field is overwritten by the
     * OverwriteExpectedFieldRepairer passed to the base class.
     */
    public OverwriteExpectedFieldAction(FieldUpdateContext cxt, IWorkbenchWindow workbenchWindow, Project project) {
        super(cxt, workbenchWindow, project, OverwriteExpectedMessageAction.ICON_URL, new OverwriteExpectedFieldRepairer());
    }

}
