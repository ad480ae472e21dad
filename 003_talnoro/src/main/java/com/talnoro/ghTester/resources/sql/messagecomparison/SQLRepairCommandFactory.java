/*
 * Builds the repair commands offered after an SQL message comparison. Field-level repairs wrap an
 * overwrite-expected-field repairer in a field update handler. Whole-message repairs use the SQL
 * overwrite handler. Both kinds are bound to the workspace's project.
 */
package com.talnoro.ghTester.resources.sql.messagecomparison;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorRepairCommandFactory;
import com.talnoro.ghTester.gui.messagecomparison.RepairCommand;
import com.talnoro.ghTester.gui.messagerepair.FieldUpdateRepairHandler;
import com.talnoro.ghTester.gui.messagerepair.SqlOverwriteMessageRepairHandler;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.repair.message.OverwriteExpectedFieldRepairer;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

public final class SQLRepairCommandFactory extends ComparatorRepairCommandFactory {

	public SQLRepairCommandFactory(GHTesterWorkspace workspace,	IWorkbenchWindow wbWindow, final  FieldUpdateContext fieldUpdateContext) {
		// The default field action is resolved once from the context for the workspace's project;
		// the third superclass argument is passed as null.
		super(workspace, wbWindow, null, fieldUpdateContext.getDefaultFieldAction(workspace.getProject()));
	}

	@Override
	public RepairCommand createOverwriteExpectedFieldCommand( FieldUpdateContext context ) {
		// The field path, message part and default field action all come from the context given
		// here, not from the one passed to the constructor.
		return new FieldRepairCommand( new FieldUpdateRepairHandler( new OverwriteExpectedFieldRepairer(), context, context.getDefaultFieldAction( getWorkspace().getProject() ), getWorkspace().getProject() ), context.getFieldPath(), GHMessages.SQLRepairCommandFactory_expectedValueUpdated, context.getMessagePart(), getWindowProvider(), getDataSourceProvider() );
	}

	@Override
	public RepairCommand createOverwriteExpectedMessageCommand(FieldUpdateContext context) {
	    return new OverwriteExpectedMessageRepairCommand(new SqlOverwriteMessageRepairHandler(context, getWorkspace().getProject()), getWindowProvider(), getDataSourceProvider());
	}
}
