/*
 * A console action that overwrites the expected message of a test action, with the work done by a
 * RepairHandler that is passed on to AbstractConsoleAction. The public constructor builds an
 * OverwriteMessageRepairHandler from the context's default field action for the project. The
 * protected constructor lets subclasses supply a different handler while keeping the same icon and
 * name.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.messagerepair.OverwriteMessageRepairHandler;
import com.talnoro.ghTester.gui.messagerepair.RepairHandler;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.Action;

public class OverwriteExpectedMessageAction extends AbstractConsoleAction {

    public static final String ACTION_NAME = GHMessages.OverwriteExpectedMessageAction_overwriteExpected;
    /**
     * OverwriteExpectedFieldAction also uses this path, so both overwrite actions show the same
     * icon.
     */
    public static final String ICON_URL = "com/talnoro/ghTester/images/schemaDirectory.gif"; //$NON-NLS-1$

    public OverwriteExpectedMessageAction(FieldUpdateContext cxt, IWorkbenchWindow workbenchWindow, Project project) {
        this(cxt, workbenchWindow, project,
             new OverwriteMessageRepairHandler(cxt, cxt.getDefaultFieldAction(project), project));
    }

    protected OverwriteExpectedMessageAction(FieldUpdateContext cxt, IWorkbenchWindow workbenchWindow, Project project, RepairHandler repairHandler) {
        super(workbenchWindow, project, cxt,
                GeneralGUIUtils.getIcon(ICON_URL),
                repairHandler);
        // The name is set in the protected constructor, so every path through this class gets the
        // same label.
        putValue(Action.NAME, ACTION_NAME);
    }
}
