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

/**
 * A simple logging Action, used to write to the console while within a test.
 */
public class LoggingTestAction extends AbstractTestLoggingAction {

	public LoggingTestAction(ActionDefinitionDescriptor actionDesc,
			LoggingActionProperties loggingProperties, int userMessageLevel) {
		super(actionDesc, loggingProperties, userMessageLevel);
	}

	@Override
	protected void writeMessageToConsole(TestTask task, String msg, ConsoleEventType level) {
		
	    // The message is written at the level the caller chose.
	    task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(level, ConsoleEvent.IDENTITY_RENDERER, msg, this, task));
	}
	
	@Override
	protected void updateLoggingResults(TestTask task, LoggingActionProperties properties) {
		// Logging actions are counted per role of the properties.
		task.getLoggingActionCounter().increment(properties.getRole());
	}

    @Override
    public TaskControl execute(TestTask task, Node<Action> subActions) {
        TaskControl ret = TaskControl.NEXT_ACTION;
        
        initialiseLogNode(subActions, task);
        fireActionStarted();
        
        // The start and end timing points bracket the log write.
        task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);
        boolean logResult = logMessage(task);
        task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
        
        // A failed log write sets timing point state FAILED and takes the fail action; otherwise the
        // result is NEXT_ACTION.
        if (!logResult) {
        	task.fireTimingPointStateUpdate(this, Status.FAILED);
        	ret = task.getFailAction();
        }
        
        return ret;
    }
    
}
