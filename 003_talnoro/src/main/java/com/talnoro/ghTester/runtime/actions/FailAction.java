/*
 * Marks a test iteration as failed. execute signals the start and hits a FAILED transaction end
 * timing point. It then builds the log node and logs the message at the FAILED console level.
 * writeMessageToConsole sends that message to the console writer as an event with the identity
 * renderer.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.LoggingActionProperties;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.system.console.ConsoleEventType;

public class FailAction extends AbstractTestLoggingAction implements SlowFailActionAbortable {

	public FailAction(ActionDefinitionDescriptor actionDefnDescriptor, LoggingActionProperties actionProperties, int reportingStatus) {
		super(actionDefnDescriptor, actionProperties, reportingStatus);

	}

	@Override
	public TaskControl execute(TestTask task, Node<Action> subActions) {

		// This starting value is always replaced, since both branches below assign the fail
		// action.
		TaskControl ret = TaskControl.NEXT_ACTION;

		fireActionStarted();
		// Unlike CommentAction, the timing point is hit before the log node is built and no start
		// point is reported.
		task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.FAILED);

		initialiseLogNode(subActions, task);

		if(logMessage(task, ConsoleEventType.FAILED)) {
			// FAILED is set only when the message was logged. FailurePathAction checks for this
			// value before running its failure path.
			task.setIterationStatus(Status.FAILED);
           	ret = task.getFailAction();
		} else {
			// A failed log still returns the fail action but leaves the iteration status
			// unchanged.
			ret = task.getFailAction();
		}

		return ret;
	}

	@Override
	protected void writeMessageToConsole(TestTask task, String message, ConsoleEventType consoleInformationLevel) {
		task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(consoleInformationLevel,ConsoleEvent.IDENTITY_TYPE_RENDERER, message, this,task));
	}
}
