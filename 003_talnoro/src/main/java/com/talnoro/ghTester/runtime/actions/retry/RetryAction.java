/*
 * Runs its child action tree repeatedly until a pass finishes without a retry request. Before the
 * first pass it registers itself with the task context as the ErrorListener and adds a console
 * filter, and it listens to each direct child action; a finally block undoes all three. Each pass
 * clears the retry flag, sets the iteration status to PASSED and runs the subtree. onError sets
 * the flag from the strategy and actionStatus clears it whenever a child starts, so the flag
 * reflects only errors reported since the most recent child started. A NEXT_ACTION result or a
 * pending cancel ends the loop at once.
 */
package com.talnoro.ghTester.runtime.actions.retry;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ActionEvent;
import com.talnoro.ghTester.engine.ActionEventType;
import com.talnoro.ghTester.engine.ActionListener;
import com.talnoro.ghTester.engine.ManagedAction;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.google.common.base.Predicate;

import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;

/**
 * Executes actions inside a retry block.
 * The actions are retried only if they throw an error.
 *
 *
 *
 */
public class RetryAction extends ManagedAction implements ErrorListener, ActionListener {
    private final RetryStrategy m_retryStrategy;
    private final Collection<ConsoleEventType> m_suppressedConsoleEventTypes;
    private final Predicate<ConsoleEventType> m_filterPredicate;

    private boolean m_shouldRetry;
    /**
     * Volatile, so a value stored by cancel from another thread is seen by the loop's next read.
     */
    private volatile TaskControl m_cancelTaskControl;

    /**
     * Create a {@link RetryAction} with the specified strategy.
     *
     * @param retryStrategy the strategy controlling the behaviour of the
     *                      {@link RetryAction}. Specifies what error conditions should
     *                      trigger a retry and how many times the actions should be retried.
     */
    public RetryAction(RetryStrategy retryStrategy, ConsoleEventType... suppressedConsoleEventTypes) {
        m_retryStrategy = retryStrategy;
        // With no types given this list is empty, so the predicate below matches nothing.
        m_suppressedConsoleEventTypes = Arrays.asList(suppressedConsoleEventTypes);
        m_filterPredicate = new Predicate<ConsoleEventType>() {
			@Override
			public boolean apply(ConsoleEventType t) {
				return m_suppressedConsoleEventTypes.contains(t);
			}};
    }

    @Override
    public TaskControl doExecute(final Task task, final Node<Action> subActions) {
        // Throws ClassCastException if the engine passes a task that is not a TestTask.
        return X_doExecute((TestTask) task, subActions);
    }

    private TaskControl X_doExecute(final TestTask task, final Node<Action> subActions) {
        TaskControl ret;
        try {
            // Called inside the try so that the finally block still runs cleanup if preparation
            // throws.
            X_prepare(task, subActions);

            do {
                X_reset(task);
                ret = task.executeSubTree(subActions);

                if (ret == TaskControl.NEXT_ACTION) {
                    return ret;
                }
                // Read once into a local so the null check and the returned value are the same.
                TaskControl cancelled = m_cancelTaskControl;
                if (cancelled != null) {
                    return cancelled;
                }
            } while (m_shouldRetry);
        } finally {
            X_cleanUp(task, subActions);
        }

        // Reached only after a pass whose result was not NEXT_ACTION left the flag false, so the
        // last pass's control is returned.
        return ret;
    }

    @Override
    public void cancel(TaskControl taskControl) {
        m_cancelTaskControl = taskControl;
    }

    @Override
    public boolean hasCancel() {
        return true;
    }

    @Override
    public void onError(EventObject event) {
        // Overwrites rather than accumulates: a later error the strategy does not retry cancels an
        // earlier retry request.
        m_shouldRetry = m_retryStrategy.isRetryRequired(event);
    }

    @Override
    public void actionStatus(ActionEvent e) {
        if (e.getEventType() == ActionEventType.ACTION_STARTED) {
            // Only events from direct children arrive here, since X_prepare registers only on
            // them.
            m_shouldRetry = false;
        }
    }

    private void X_prepare(final TestTask task, final Node<Action> subActions) {
        // Pushed so that errors raised during the subtree reach this action's onError.
        task.getContext().pushImplementation(ErrorListener.class, this);
        task.getContext().addConsoleEventExclusion(m_filterPredicate);
        for (final Node<Action> node : subActions.getChildren()) {
            node.getContent().addActionListener(this);
        }
    }

    private void X_cleanUp(final TestTask task, final Node<Action> subActions) {
        task.getContext().popImplementation(ErrorListener.class);
        task.getContext().removeConsoleEventExclusion(m_filterPredicate);
        for (final Node<Action> node : subActions.getChildren()) {
            node.getContent().removeActionListener(this);
        }
    }

    private void X_reset(final TestTask task) {
        m_shouldRetry = false;
        // Iteration status goes back to PASSED on every pass, including retries.
        task.setIterationStatus(Status.PASSED);
    }

}
