package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.TimingPointSource;
import com.talnoro.ghTester.runtime.messaging.providers.basic.SubscriberContext;

import java.text.MessageFormat;

/**
 * A synchronise action is an action that blocks execution until all its
 * children complete. This class specialises that behaviour by doing some
 * logging on all group actions.
 */
public class ActionGroupLoggingSynchroniseAction extends SynchroniseAction implements TimingPointSource {
    private final int m_childCount;
    private final String m_name;
    private final SubscriberContext m_subscriberContext;

    /**
     * Create a new ActionGroupLoggingSynchroniseAction
     *
     * @param name
     *            the name of the action group this is synchronising
     * @param childCount
     *            the number of child actions this is synchronising
     * @param subscriberContext The subscriber context that will be
     *        activated when this action group is entered and for the duration
     *        of any child actions of the group.
     */
    public ActionGroupLoggingSynchroniseAction(String name, int childCount, SubscriberContext subscriberContext) {
        m_childCount = childCount;
        m_name = name;
        m_subscriberContext = subscriberContext;
    }

    @Override
    public TaskControl execute(TestTask task, Node<Action> subTree) {
        fireActionStarted();
        // A group with no children still runs; it only logs a warning.
        if (m_childCount == 0) {
            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.warn(MessageFormat.format(GHMessages.ActionGroupLoggingSynchroniseAction_actionGroup,m_name)));
        }

        try {
            // Entered before the start timing point and left in finally. The subscriber context is
            // therefore left even when a child throws.
            m_subscriberContext.enter();
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);
            TaskControl ret = super.execute(task, subTree);
            // The end point carries the group's iteration status as its task state.
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, task.getIterationStatus());
            // The group consumes PASS_NOW. It resets the status to PASSED and continues with the next
            // action instead of returning the children's control value.
            if (task.getIterationStatus() == Status.PASS_NOW) {
                task.setIterationStatus(Status.PASSED);
                ret = TaskControl.NEXT_ACTION;
            }

            fireActionComplete(ret);

            return ret;
        } finally {
            m_subscriberContext.leave();
        }
    }

    @Override
    public String getName() {
        return m_name;
    }

}
