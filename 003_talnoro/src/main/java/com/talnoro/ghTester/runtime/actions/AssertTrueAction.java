package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.expressions.Constant;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.system.console.ConsoleEventType;

/**
 * Implementation of assert true action. Depending on the evaluation, different
 * functionality is carried out. In particular, if the result of the expression
 * evaluation is false, the assertion failure is reported and, unless further
 * actions follow outside a failure path, the iteration is failed.
 */
public class AssertTrueAction extends AbstractDecisionAction {
    private String m_businessReason;
    private final boolean m_hasNext;

    /**
     * Create assert true action
     *
     * @param descriptor the action descriptor
     * @param properties The properties defining this assert
     * @param businessReason The reason why this is a valid assertion
     * @param hasNext whether or not there are children after this
     *            {@link SynchroniseAction}.
     */
    public AssertTrueAction(ActionDefinitionDescriptor descriptor, DecisionProperties properties, String businessReason, boolean hasNext) {
        super(descriptor, properties);
        setBusinessReason(businessReason);
        m_hasNext = hasNext;
    }

    protected String getBusinessReason() {
        return m_businessReason;
    }

    protected void setBusinessReason(String businessReason) {
        m_businessReason = businessReason;
    }

    @Override
    protected TaskControl executeFalseEvaluation(TestTask task, InfoBoolean infoBoolean, Node<Action> subActions) {
        // we have had an Assert Failure, so report the error and fail the
        // test
        task.setAssertFailed(true);
        // Counted up front; one extra console line per failed expression follows the summary.
        int noOfFailedExpr = infoBoolean.getInfo().size();

        StringBuilder startingLine = new StringBuilder(""); //$NON-NLS-1$
        startingLine.append(GHMessages.AssertTrueAction_assertionFailed);
        if (getBusinessReason() != null && getBusinessReason().length() > 0) {
            // The reason sits between the fixed prefix and the failure details, followed by " - ".
            startingLine.append(getBusinessReason() + " - "); //$NON-NLS-1$
        }

        getProperties().appendFailureMessage(startingLine, infoBoolean);
        task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.ASSERT_FAILED, startingLine.toString(), this, task));

        if (!getProperties().isEmpty()) {
            for (int i = 0; i < noOfFailedExpr; i++) {
                task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.ASSERT_FAILED, Constant.getDebugString(infoBoolean.getInfo().get(i), task.getContext().getReportingTagReplacer()), this, task));
            }
        }

        // Continuing leaves assertFailed set, and a later assert with nothing after it then fails
        // the iteration in executeTrueEvaluation.
        if (hasNext() && !X_hasFailurePath(subActions)) {
            // further actions follow and this assert is not under a failure path
            return TaskControl.NEXT_ACTION; // continue to next
        }
        task.setIterationStatus(Status.FAILED);
        return TaskControl.BREAK;
    }

    /**
     * True when the node's parent, after skipping at most one SynchroniseAction level, is a
     * FailurePathAction.
     */
    private boolean X_hasFailurePath(Node<Action> subActions) {

        Node<Action> parent = subActions.getParent();
        if (parent != null && parent.getContent() instanceof SynchroniseAction) {
            parent = parent.getParent();
        }

        if (parent != null && parent.getContent() instanceof FailurePathAction) {
            return true;
        }
        return false;
    }

    @Override
    protected TaskControl executeTrueEvaluation(TestTask task, Node<Action> subActions) {
        // if an assert has already failed and there is nothing below the
        // assert to execute, fail the iteration and return "null"
        if (task.assertFailed() && !hasNext()) {
            task.setIterationStatus(Status.FAILED);
            return null;

        }

        return TaskControl.NEXT_ACTION;
    }

    private boolean hasNext() {
        return m_hasNext;
    }

}
