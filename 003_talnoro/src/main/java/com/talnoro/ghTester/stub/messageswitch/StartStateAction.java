/*
 * A decision step that selects a case only when the current SESSION/STATE tag value is among the
 * case's configured start states. On a mismatch it writes a SESSION_DEBUG console message listing
 * the start states and returns false carrying that message. On a match it runs the sub-actions and
 * returns their control value.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.DecisionAction;
import com.talnoro.ghTester.system.console.ConsoleEventType;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

final class StartStateAction extends DecisionAction
{
    /**
     * Compared with contains, so the state must equal one entry. For example, start states [OPEN,
     * PENDING] with state CLOSED yields "The session state: CLOSED does not match any of this
     * cases start states: OPEN, PENDING; Case not selected."
     */
    private final Collection<String> m_startStates;

    StartStateAction(ActionDefinitionDescriptor descriptor, DecisionProperties properties, TaskControl trueControl,
            Collection<String> startStates)
    {
        // The trueControl value is handled entirely by DecisionAction.
        super( descriptor, properties, trueControl );
        m_startStates = startStates;
    }

    @Override
    public String toString()
    {
        return new StringBuilder("if state is in ").append(m_startStates).toString();
    }

    @Override
    protected InfoBoolean makeDecision(TestTask task) throws Exception
    {
        Object state = null;

        state = task.getContext().getTagDataStore().getValue("SESSION/STATE");

        InfoBoolean infoBoolean;
        if (m_startStates.contains(state))
        {
            // If the current session states matches any of the defined starting states
            // return a true value.
            infoBoolean = new InfoBoolean(true);
        }
        else
        {
            String message = new StringBuilder("The session state: ")
                .append(state)
                .append(" does not match any of this cases start states: ")
                .append(StringUtils.join(m_startStates.iterator(), ", "))
                .append("; Case not selected.")
                .toString();
            X_writeSessionFlowMessageToConsole(task, message);

            // The same message is both written to the console and carried in the false result.
            infoBoolean = new InfoBoolean(false, message);
        }

        return infoBoolean;
    }

    private void X_writeSessionFlowMessageToConsole(TestTask task, String message)
    {
        task.getContext().getConsoleWriter()
        .writeToConsole(
                ConsoleEventFactory.newInstance(ConsoleEventType.SESSION_DEBUG, message));
    }

    @Override
    protected TaskControl executeTrueEvaluation(TestTask task, Node<Action> subActions)
    {
        // The sub-tree's control value is passed straight back to the switch.
        return task.executeSubTree(subActions);
    }
}
