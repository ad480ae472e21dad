/*
 * Test action that logs a success message. If logging succeeded it marks the iteration pass-now;
 * otherwise it returns the task's fail action. The log node is prepared by initialiseLogNode
 * before logMessage is called, and console output goes through the overridden writer, tagged with
 * the renderer identity type.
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

public class PassAction extends AbstractTestLoggingAction implements SlowFailActionAbortable {

    public PassAction(final ActionDefinitionDescriptor descriptor,
            LoggingActionProperties properties, int reportingStatus) {
        super(descriptor, properties, reportingStatus);
    }

    @Override
    public TaskControl execute(TestTask task, Node<Action> subActions) {
        // CONTINUE is returned only when the message was logged.
        TaskControl ret = TaskControl.CONTINUE;

        fireActionStarted();
        task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.FAILED);

        initialiseLogNode(subActions, task);
        if(logMessage(task, ConsoleEventType.SUCCESS)) {
            // PASS_NOW is set only when the message was logged.
            task.setIterationStatus(Status.PASS_NOW);
        } else {
            // When logMessage returns false, the task's configured fail action decides how the run
            // goes on.
            ret = task.getFailAction();
        }                
        return ret;
    }

    @Override
    protected void writeMessageToConsole(TestTask task, String message, ConsoleEventType consoleInformationLevel) {
        // Console events carry the renderer identity type together with the level passed in.
        task.getContext().getConsoleWriter().writeToConsole(
                ConsoleEventFactory.newInstance(consoleInformationLevel, ConsoleEvent.IDENTITY_TYPE_RENDERER, message, this, task));
    }

}
