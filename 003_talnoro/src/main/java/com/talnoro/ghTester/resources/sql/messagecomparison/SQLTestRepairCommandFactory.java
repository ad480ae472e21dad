/*
 * Supplies SQL-specific repair commands for message comparison. One command overwrites a single
 * expected field, the other overwrites the whole expected message, and each wraps an action built
 * from the update context, the workbench window and the workspace project.
 */
package com.talnoro.ghTester.resources.sql.messagecomparison;

import com.talnoro.ghTester.gui.messagecomparison.TestRepairCommand;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairCommandFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.FieldUpdateAction;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

public final class SQLTestRepairCommandFactory extends TestRepairCommandFactory {

    public SQLTestRepairCommandFactory(GHTesterWorkspace workspace) {
        super(workspace);
    }

    @Override
    public TestRepairCommand createOverwriteExpectedFieldCommand(FieldUpdateContext context) {
        // Uses the SQL factory method of FieldUpdateAction, passing the parent component inherited
        // from the base factory.
        FieldUpdateAction action = FieldUpdateAction.newSQLOverwriteExpectedFieldAction(getParent(), context, getWorkbenchWindow(), getWorkspace().getProject());

        // Ties the command to the field path and message part from the context, and labels it
        // "Expected value updated".
        return new FieldRepairCommand(context.getFieldPath(), "Expected value updated", action, context.getMessagePart());
    }

    @Override
    public TestRepairCommand createOverwriteExpectedMessageCommand(FieldUpdateContext context) {
        // The whole-message overwrite goes through an SQL-specific action, wrapped in a generic
        // repair command.
        SQLOverwriteExpectedMessageAction action = new SQLOverwriteExpectedMessageAction(context, getWorkbenchWindow(), getWorkspace().getProject());
        return new OverwriteExpectedMessageRepairCommand(action);
    }
}
