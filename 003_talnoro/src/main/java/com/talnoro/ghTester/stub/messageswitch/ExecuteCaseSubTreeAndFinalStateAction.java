/*
 * Runs a case's sub-actions and then, whether they return normally or throw, moves the session
 * into a fixed final state. It overwrites the SESSION/STATE tag with the configured value and
 * writes a SESSION_INFO console line that shows the old state, the new state and the
 * SESSION_KEY_ID variable.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ManagedAction;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.system.console.ConsoleEventType;

final class ExecuteCaseSubTreeAndFinalStateAction extends ManagedAction
{
    private final String m_finalState;

    /**
     * Create a new action.
     *
     * @param finalState
     *            The state this instance will finish in.
     */
    public ExecuteCaseSubTreeAndFinalStateAction(String finalState)
    {
        m_finalState = finalState;
    }

    @Override
    public String toString()
    {
        return new StringBuilder("finally set state to ").append(m_finalState).toString();
    }

    @Override
    protected TaskControl doExecute(Task task, Node<Action> subActions)
    {
        // The task is assumed to be a TestTask; any other Task type fails with a
        // ClassCastException here.
        return X_doExecute((TestTask) task, subActions);
    }

    private TaskControl X_doExecute(TestTask task, Node<Action> subActions)
    {
        try
        {
            // The sub-tree's control value is returned unchanged; the finally block runs after it
            // even when the sub-tree throws.
            return task.executeSubTree(subActions);
        }
        finally
        {
            // Set the final state and log the state transition
            Object curKeyToCheck = task.getContext().getVariableValue("SESSION_KEY_ID");
            // The old state is read before it is overwritten so the message can show the
            // transition, for example "State transition: OPEN -> CLOSED for session 42".
            Object state = task.getContext().getTagDataStore().getValue("SESSION/STATE");
            task.getContext().getTagDataStore().setValue("SESSION/STATE", m_finalState);

            String msg = new StringBuilder("State transition: ").append(state).append(" -> ").append(m_finalState)
                    .append(" for session ").append(curKeyToCheck).toString();
            task.getContext().getConsoleWriter()
                    .writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.SESSION_INFO, msg));
        }
    }
}
