/*
 * Runs in place of a real GUI action when no tool is chosen. It signals the start, opens a log
 * span if the task is logging, writes an error to the console, records the same message as the
 * span's "error" attribute, and returns the task's fail action.
 */
package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;

public class NullIntegrationAction extends GHTesterAction {
  protected DefaultLogNode m_logNode;

  public NullIntegrationAction(final ActionDefinitionDescriptor actionDescriptor) {
    super(actionDescriptor);
  }

  @Override
  public TaskControl execute(final TestTask task, final Node<Action> subActions) {
    // Unlike IntegrationAction, the start is signalled before the span is opened.
    fireActionStarted();

    if (task.isLogging()) {
      m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor());
    }

    final String message = GHMessages.NullIntegrationAction_actionCannotExecute;
    task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(message, this, task));
    if (m_logNode != null) {
      m_logNode.setAttribute("error", message);
    }
    return task.getFailAction();
  }


}
