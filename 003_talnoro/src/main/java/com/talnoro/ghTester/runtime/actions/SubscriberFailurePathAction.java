package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ActionEvent;
import com.talnoro.ghTester.engine.ActionEventType;
import com.talnoro.ghTester.engine.ActionListener;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;

/**
 * Expects child 0 to wrap the subscriber, child 1 to be the subscribe error path, child 2 the
 * validation failure path, and an optional child 3.
 */
public class SubscriberFailurePathAction extends GHTesterAction implements ActionListener, FailurePath {
    private static final int SUBSCRIBE_ERROR = 0;
    private static final int VALIDATION_FAILURE = 1;

    private String m_msgVar = "";

    private DefaultLogNode m_logNode;

    public SubscriberFailurePathAction(final String msgVar) {
        m_msgVar = msgVar;
    }

    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions) {
        int path = -1;
        TaskControl ret;

        // 1. Run the first child (subscriber type)
        final Action subscribeTypeAction = subActions.getChild(0).getChild(0).getContent();

        // Add a listener to the first child.
        subscribeTypeAction.removeActionListener(this);
        subscribeTypeAction.addActionListener(this);

        // The listener is attached before running, so this action's start event fires when the
        // subscriber starts.
        ret = task.executeSubTree(subActions.getChild(0));

        // If a failure took place then check the value of the var and run the matching path
        if (task.getIterationStatus() == Status.FAILED) {
            // FAILED is turned into PASSED before a path runs, so the chosen path, not the original
            // failure, decides the outcome.
            task.setIterationStatus(Status.PASSED);

            final Object message = task.getContext().getVariableValue(m_msgVar);

            // An unset message variable is taken to mean nothing was received.
            if (message == null) {
                // No message was received, so run the subscribe error path
                ret = task.executeSubTree(subActions.getChild(1));
                path = SUBSCRIBE_ERROR;
            } else {
                // A message was received but failed validation
                ret = task.executeSubTree(subActions.getChild(2));
                path = VALIDATION_FAILURE;
            }
        } else if ((subActions.getChildren().size() == 4) && (task.getIterationStatus() != Status.CANCELLED)) {
            ret = task.executeSubTree(subActions.getChild(3));

            // the purpose here is to prevent a validate failure error when
            // the stop special case is followed
            if (task.getIterationStatus() == Status.PASS_NOW) {
                ret = TaskControl.CONTINUE;
            }

        }

        // Create a node for the log tree.
        if (path != -1) {
            m_logNode = task.newSpan(LogType.Container, subActions, "subscriberFailurePath");
            m_logNode.setAttribute("executionPath", String.valueOf(path));
        }

        return ret;
    }

    @Override
    public void actionStatus(final ActionEvent e) {
        // This event is fired to show the start of an action
        if ((e.getEventType() == ActionEventType.ACTION_STARTED) || (e.getEventType() == ActionEventType.ACTION_NOT_EXECUTED)) {
            e.getSource().removeActionListener(this);
            fireActionStarted();
        }
    }

    @Override
    public DefaultLogNode getLogNode(final Node<?> n, final TestTask t) {
        // Returns the node once and clears it, so each execution's node is reported at most once.
        if (m_logNode == null) {
            return null;
        }

        final DefaultLogNode ret = m_logNode;
        m_logNode = null;
        return ret;
    }
}
