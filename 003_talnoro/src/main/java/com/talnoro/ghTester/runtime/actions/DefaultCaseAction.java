/*
 * Handles a default case. execute reads a message from a task-context variable and logs it in a
 * "validate" span when the task is logging. It writes an INFORMATION case event with empty text to
 * the console and continues with the next action. getLogNode returns the span from the last
 * logging run, or null.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.DefaultTagDataStore;

public class DefaultCaseAction extends GHTesterAction {
	private final String m_msgVar;
	DefaultLogNode m_logNode;

	
	public DefaultCaseAction(ActionDefinitionDescriptor actionDefinitionDescriptor, 
									 String msgVar) {
		super(actionDefinitionDescriptor);
		m_msgVar = msgVar;
	}

	@Override
	public  TaskControl execute(TestTask task, Node<Action> subActions) {
		fireActionStarted();
		// A value that is not an A3Message throws ClassCastException here, while null passes
		// through to the log and console calls.
		A3Message receivedMessage = (A3Message)task.getContext().getVariableValue(m_msgVar);

		if (task.isLogging()) {
			m_logNode = task.newSpan(LogType.Action, subActions, "validate");
			m_logNode.add(receivedMessage);
		}
		
		task.getContext().getConsoleWriter().writeToConsole(
			ConsoleEventFactory.newCaseInstance(ConsoleEventType.INFORMATION,"" , this, task, new DefaultTagDataStore(), receivedMessage));
		
		return TaskControl.NEXT_ACTION;
	}

	@Override
	public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
		return m_logNode;
	}
}
