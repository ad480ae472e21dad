/*
 * Test action that does no work: when executed it reports start, writes a skipped event to the
 * console and moves on to the next action. When logging is on, its status is committed as SKIPPED.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;

import org.apache.commons.lang.StringUtils;

/**
 * A test execution action that produces a 'skipped' result.
 */
public class SkipAction extends GHTesterAction {
	SkipAction(ActionDefinitionDescriptor actionDescriptor) {
		super(actionDescriptor);
	}

	@Override
	public TaskControl execute(final TestTask task, final Node<Action> subActions) {
		fireActionStarted();
		task.getContext().getConsoleWriter().writeToConsole ( 
				ConsoleEventFactory.newInstance( ConsoleEventType.SKIPPED, GHMessages.SkipAction_wasSkipped, this ,task) );

		// Sub-actions are never run; the task simply continues with the following action.
		return TaskControl.NEXT_ACTION;
	}
	
	@Override
	protected void addStatusThenCommit( Node<Action> subActions, TestTask task ) {
	    // Without logging, no status or span is recorded at all.
	    if( isLogging(task) ) {
	        addStatusThenCommit(getProvider(subActions, task), subActions, task, Status.SKIPPED);
	    }
	}

    private Provider<DefaultLogNode> getProvider(Node<?> node, TestTask task) {
        // A log span is created only when the descriptor names a non-blank log type; otherwise the
        // provider yields null.
        if( StringUtils.isNotBlank( getDescriptor().getLogType() ) ) {
            return Providers.<DefaultLogNode>of( task.newSpan(LogType.Action, node, getDescriptor()));
        }
        else {
            return Providers.<DefaultLogNode>of(null);
        }
    }
}
