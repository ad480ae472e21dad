/*
 * Base class for runnable GUI interaction actions. execute is a fixed template: it opens a log
 * span when the task is logging, tags it with the integration type under the "integration" key,
 * signals the start, and then hands control to the subclass's doExecute. The span is held until
 * getLogNode collects it.
 */
package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;

public abstract class IntegrationAction extends GHTesterAction {
  private final GUIInteractionActionDefinition m_definition;
  protected DefaultLogNode m_logNode;

  protected IntegrationAction(final GUIInteractionActionDefinition definition) {
    super(definition);
    m_definition = definition;
  }

  @Override
  public final TaskControl execute(final TestTask task, final Node<Action> subActions) {

    if (task.isLogging()) {
      m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor());
    }

    if (m_logNode != null) {
        final String type = m_definition.getProperties().getIntegration().getIntegrationType();
        m_logNode.setAttribute(GUIInteractionActionProperties.INTEGRATION_NAME, type);
    }

    fireActionStarted();

    return doExecute(task);
  }

  protected abstract TaskControl doExecute(final TestTask task);

  @Override
  public DefaultLogNode getLogNode(final Node<?> node, final TestTask task) {
      // Returns the span once and clears it, so a second call before the next execute yields null.
      final DefaultLogNode ret = m_logNode;
      m_logNode = null;

      return ret;
  }

  /**
   * Unchecked, so it can leave doExecute without a throws clause.
   */
  public static class FailureException extends RuntimeException {
    public FailureException(final String message) {
      super(message);
    }

    public FailureException(final String message, final Throwable t) {
      super(message, t);
    }
  }

}
