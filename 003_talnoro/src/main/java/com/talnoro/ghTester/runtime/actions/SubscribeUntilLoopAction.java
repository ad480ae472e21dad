package com.talnoro.ghTester.runtime.actions;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ActionEvent;
import com.talnoro.ghTester.engine.ActionEventType;
import com.talnoro.ghTester.engine.ActionListener;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.tagawaretimeout.TagAwareTimeout;
import com.talnoro.ghTester.gui.tagawaretimeout.TagAwareTimeoutFactory;
import com.talnoro.ghTester.gui.tagawaretimeout.TimeUnit;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;

/**
 * This action controls the subscribe and waits until a message is received
 * that does not cause a validation failure.
 */
@Deprecated
public class SubscribeUntilLoopAction extends GHTesterAction implements ActionListener {
    private final TagAwareTimeout m_timeout;

    private DefaultLogNode m_currentLogNode = null;

    /**
     * Create a new action.
     *
     * @param d
     *            The action descriptor which represents this instance of an
     *            action.
     * @param timeout
     *            The timeout before the action is considered overdue.
     */
    public SubscribeUntilLoopAction(final ActionDefinitionDescriptor d, final String timeout) {
        super(d);
        m_timeout = new TagAwareTimeoutFactory().createVariableTimeout(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Execute the action.
     *
     * @param task
     *            The task that is executing the action.
     * @param subActions
     *            The node that represents the other actions that this action
     *            encapsulates.
     * @return A signal for how the task should continue.
     */
    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions) {
        TaskControl ret = TaskControl.NEXT_ACTION;

        try {
            // The timeout is resolved against the current tags on every execution; if it cannot be
            // resolved, the iteration fails before anything is subscribed.
            m_timeout.initialiseValue(task.getContext().getTagDataStore());
        } catch (final Exception ex) {
            task.setIterationStatus(Status.FAILED);
            return task.getFailAction();
        }

        SubscribeAction sa;

        // Child 0 is either a FilterLoopAction wrapping the SubscribeAction, or the
        // SubscribeAction itself. Child 1 must be a ValidateAction, or the casts below throw.
        if (subActions.getChild(0).getContent() instanceof FilterLoopAction) {
            final FilterLoopAction flaction = (FilterLoopAction) subActions.getChild(0).getContent();
            sa = (SubscribeAction) subActions.getChild(0).getChild(0).getContent();
            // Removing before adding keeps repeated executions from registering this listener more
            // than once.
            flaction.removeActionListener(this);
            flaction.addActionListener(this);
        } else {
            sa = (SubscribeAction) subActions.getChild(0).getContent();
            sa.removeActionListener(this);
            sa.addActionListener(this);
        }

        final ValidateAction vaction = (ValidateAction) subActions.getChild(1).getContent();

        // Determine how long we need to wait...

        final long startTime = System.currentTimeMillis();
        long lastLoopTime = startTime;
        boolean done = false;
        boolean failed = true;

        // A count of messages received
        int msgReceivedCount = 0;

        do {
            long toWait = 0;
            // A timeout of zero or less means no limit: toWait stays 0 and the loop ends only on a
            // message that passes validation, or on BREAK. With a 5000 ms timeout and 3200 ms
            // elapsed, toWait is 1800.
            if (m_timeout.getTimeout() > 0) {
                toWait = m_timeout.getTimeout() - (lastLoopTime - startTime);
                if (toWait <= 0) {
                    done = true;
                }
            }

            if (!done) {
                sa.setTimeout(toWait, 0);
                final TaskControl tc = task.executeSubTree(subActions);

                if (tc == TaskControl.BREAK) {
                    ret = tc;
                    break;
                }

                // A null last result means no message reached validation in this pass, so failed
                // stays true.
                if (vaction.getLastResult() != null) {
                    // Increment the count of messages we have received.
                    ++msgReceivedCount;

                    // we can trust this state as its set in the validate action execute method so we know its been set recently
                    // (and not chosen the last execution);
                    done = vaction.getLastResult().getStatusCount(ActionResultCollection.ResultLevel.FATAL) == 0
                            && vaction.getLastResult().getStatusCount(ActionResultCollection.ResultLevel.WARNING) == 0;
                    // Once any message has been received, the action no longer fails, even if the
                    // loop later ends on the timeout with only rejected messages.
                    failed = false;
                }

                // Elapsed time is measured after each pass, so one long pass can use up the whole
                // remaining timeout.
                lastLoopTime = System.currentTimeMillis();
            }
        } while (!done);

        if (failed) {
            if (!sa.wasCancelled()) {
                task.setIterationStatus(Status.FAILED);
                ret = task.getFailAction();
            } else {
                ret = sa.getCancelledTaskControl();
            }
        }

        if (task.isLogging()) {
            // Create a node for the log tree.
            m_currentLogNode = task.newSpan(LogType.Receive, subActions, getDescriptor());
            m_currentLogNode.setAttribute("messagesProcessed", Integer.toString(msgReceivedCount));

            if (failed) {
                m_currentLogNode.setAttribute("error", GHMessages.SubscribeUntilLoopAction_noMatchingMessageReceived);
            }
        }

        // user takes precedence
        if (sa.wasCancelled()) {
            ret = sa.getCancelledTaskControl();
        }

        return ret;
    }

    @Override
    public void actionStatus(final ActionEvent e) {
        // Reports the wrapped subscriber's start as this action's start, then detaches so this
        // happens only once per registration.
        if ((e.getEventType() == ActionEventType.ACTION_STARTED) || (e.getEventType() == ActionEventType.ACTION_NOT_EXECUTED)) {
            e.getSource().removeActionListener(this);
            fireActionStarted();
        }
    }

    /**
     * Hands the log node out once and clears it, so a later call returns null until the next
     * execution logs again.
     */
    @Override
    public DefaultLogNode getLogNode(final Node<?> n, final TestTask t) {
        final DefaultLogNode ret = m_currentLogNode;
        m_currentLogNode = null;
        return ret;
    }
}
