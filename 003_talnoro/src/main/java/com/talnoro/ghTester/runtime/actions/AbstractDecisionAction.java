/*
 * Base for actions that branch on a boolean evaluated from DecisionProperties. The final execute
 * method fires the start event and fails at once when the script language has no engine. Otherwise
 * it opens a log span, calls makeDecision, logs the result, and dispatches to the
 * executeTrueEvaluation or executeFalseEvaluation hook. After that, a pending SYSTEM/FAILURE can
 * override the control value the branch returned. m_currentLogNode is shared by execute,
 * makeDecision (which passes it to DecisionUtils) and getLogNode, which hands it over once and
 * clears it.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.tags.system.SystemFailureVariable;

import java.text.MessageFormat;

public abstract class AbstractDecisionAction extends GHTesterAction {

    /**
     * Holds the span for the current run, set only when the task is logging and the descriptor has
     * a log type. getLogNode reads it and resets it to null.
     */
    private DefaultLogNode m_currentLogNode;

    private final DecisionProperties m_properties;

    public AbstractDecisionAction(ActionDefinitionDescriptor descriptor, DecisionProperties properties) {
        super(descriptor);

        m_properties = properties;
    }

    protected DecisionProperties getProperties() {
        return m_properties;
    }

    @Override
    public final TaskControl execute(TestTask task, Node<Action> subActions) {
        fireActionStarted();

        // Kept only if no later step replaces it. Each path below assigns its own value, such as
        // the fail action, the branch result or BREAK.
        TaskControl ret = TaskControl.NEXT_ACTION;

        // no evaluation engine is available for the decision's script
        // language, so report the error and fail
        if (m_properties != null && !m_properties.hasSriptSupported()) {
            // The cast assumes SYSTEM/FAILURE holds a SystemFailureVariable; this path does not
            // check contains first.
            SystemFailureVariable sfv = (SystemFailureVariable) task.getContext().getTagDataStore().getSystemVariable("SYSTEM/FAILURE");
            String engineLanguageName = m_properties.getImplementation().getEvaluationEngine().getLanguageName();
            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(MessageFormat.format(GHMessages.FunctionAction_errorNoEngineAvailable, engineLanguageName), this, task));
            task.setIterationStatus(Status.FAILED);
            ret = task.getFailAction();
            // failureHandled is called after the fail action is chosen, just as the SYSTEM/FAILURE
            // check further down does.
            sfv.failureHandled();

            // This early return skips the log span and the SYSTEM/FAILURE check below. It uses
            // FAILED, as every failure path in this class does.
            task.fireTimingPointStateUpdate(this, Status.FAILED);
            return ret;
        }
        // Needs both conditions; if either is false, no span is opened and the attribute logging
        // below is skipped.
        if (task.isLogging() && getDescriptor().getLogType() != null) {
            m_currentLogNode = task.newSpan(LogType.Action, subActions, getDescriptor());
        }
        try {
            InfoBoolean evalRes = makeDecision(task);

            // The result and properties are logged before a branch runs, so evalResult is recorded
            // even if the branch throws.
            if (m_currentLogNode != null) {
                m_currentLogNode.setAttribute("evalResult", Boolean.toString(evalRes.getResult()));
                //log the decision properties
                DecisionProperties p = getProperties();
                if (p != null) {
                    p.addToLog(m_currentLogNode);
                }
            }

            if (evalRes.getResult()) {
                ret = executeTrueEvaluation(task, subActions);
            } else {
                ret = executeFalseEvaluation(task, evalRes, subActions);
            }

            // Runs after the branch, so a failure raised during evaluation or by a branch wins.
            // For example, a true branch returns NEXT_ACTION, hasFailureOccured is true, so the
            // iteration is FAILED and the fail action is returned.
            if (task.getContext().getTagDataStore().contains("SYSTEM/FAILURE")) {
                SystemFailureVariable sfv = (SystemFailureVariable) task.getContext().getTagDataStore().getSystemVariable("SYSTEM/FAILURE");
                if (sfv.hasFailureOccured()) {
                    task.setIterationStatus(Status.FAILED);
                    ret = task.getFailAction();
                    sfv.failureHandled();
                }
            }

        } catch (Exception ex) {
            if (m_currentLogNode != null) {
                m_currentLogNode.setAttribute("error", ex.getMessage());
            }
            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(ex, this, task));
            task.setIterationStatus(Status.FAILED);
            // Any exception ends in BREAK rather than the task's fail action, unlike the two
            // failure paths above.
            ret = TaskControl.BREAK;
        }

        return ret;
    }

    /**
     * Run the expressions in the decision properties to return a boolean to be
     * used in the decision.
     * @param task The task requesting the decision.
     * @return The decision outcome.
     * @throws Exception if no expressions are defined or the evaluation fails
     */
    protected InfoBoolean makeDecision(TestTask task) throws Exception {
        // With no expressions this throws, and execute catches it, so an empty decision fails the
        // iteration with BREAK.
        if (getProperties().isEmpty()) {
            throw new Exception(GHMessages.AbstractDecisionAction_noExpressionsToEvaluate);
        }

        // The descriptor overload is used only when one is present, otherwise the four-argument
        // form.
        if (getDescriptor() != null) {
            return DecisionUtils.evaluate(task, getProperties(), m_currentLogNode, false, getDescriptor());
        }

        return DecisionUtils.evaluate(task, getProperties(), m_currentLogNode, false);
    }

    protected abstract TaskControl executeTrueEvaluation(TestTask task, Node<Action> subActions);

    protected abstract TaskControl executeFalseEvaluation(TestTask task, InfoBoolean infoBoolean, Node<Action> subActions);

    @Override
    public DefaultLogNode getLogNode(Node<?> node, TestTask task) {

        // Hands the span over exactly once; a second call before the next execute returns null.
        DefaultLogNode ret = m_currentLogNode;
        m_currentLogNode = null;
        return ret;
    }

}
