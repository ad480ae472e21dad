/*
 * Runs a logging step that writes nothing to the system console, because writeMessageToConsole is
 * overridden with an empty body. execute builds the log node and signals the start. It then wraps
 * logMessage between PASSED transaction start and end timing points. A false log result becomes a
 * FAILED timing-point update and the task's fail action.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.LoggingActionProperties;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.system.console.ConsoleEventType;

public class CommentAction extends AbstractTestLoggingAction {

	public CommentAction(ActionDefinitionDescriptor actionDefnDescriptor, LoggingActionProperties actionProperties, int designOrder) {
		super(actionDefnDescriptor, actionProperties, designOrder);
	}

	@Override
	public TaskControl execute(TestTask task, Node<Action> subActions) {
		TaskControl ret = TaskControl.NEXT_ACTION;
		initialiseLogNode(subActions, task);
		
		fireActionStarted();
		task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);
		boolean logResult = logMessage(task); 

		task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
		
		if(!logResult) {
			// The end timing point was already reported as PASSED, so a failed log is recorded
			// afterwards as a state update rather than a new hit.
			task.fireTimingPointStateUpdate(this, Status.FAILED);
			ret = task.getFailAction();
		}
		return ret;
	}

	@Override
	protected void writeMessageToConsole(TestTask task, String message, ConsoleEventType consoleInformationLevel) {
		// no message needs to be written to system console
	}
}
