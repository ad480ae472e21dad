package com.talnoro.ghTester.engine;

import com.talnoro.utils.ObjectSemaphore;

/**
 * Provides multi threading by starting up a thread for an action tree.
 *
 */
public class ThreadAction extends Action
        implements ActionListener {
    private boolean m_wasCancelled;
    private TaskControl m_cancelTaskControl;
    private final ObjectSemaphore m_startedSemaphore = new ObjectSemaphore();
    private Thread m_thread;
    private final String m_threadName = "ThreadAction (" + s_id++ + ")";

    private static int s_id = 0;

    /**
     * Runs the sub actions on a new thread and waits until the first of them
     * has started or this action is cancelled.
     */
    public synchronized TaskControl execute(final Task task, final Node<Action> subActions) {
        // Requires at least one child. That first child's start or not-executed event is what
        // releases execute. Remove-then-add avoids registering this action twice.
        Action firstAction = subActions.getChild(0).getContent();
        firstAction.removeActionListener(this);
        firstAction.addActionListener(this);

        m_wasCancelled = false;
        // Waits for the previous run's thread to finish, so at most one sub-tree thread runs per
        // action.
        if (m_thread != null) {
            try {
                m_thread.join();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        m_thread = null;

        // The wait ends once any of these happens: the first child starts or is not executed, this
        // action is cancelled, or the thread finishes.
        synchronized (m_startedSemaphore) {
            m_startedSemaphore.add(this);
            m_thread = new Thread(new Execute(task, subActions), m_threadName);
            m_thread.start();
            // Fired before the wait so that the task can cancel this action while execute is
            // blocked.
            fireAction(ActionEventType.ACTION_CAN_BE_CANCELLED);
            m_startedSemaphore.waitForSemaphore(0);
        }

        fireActionStarted();

        // After a cancel, execute returns the caller's control. Otherwise it returns NEXT_ACTION
        // while the sub-tree keeps running on its own thread.
        if (m_wasCancelled) {
            return m_cancelTaskControl;
        }
        return TaskControl.NEXT_ACTION;
    }

    public boolean hasCancel() {
        return true;
    }

    /**
     * Cancel the action and stop waiting for the thread to start.
     * @param taskControl the control that execute returns after the cancel.
     */
    public void cancel(final TaskControl taskControl) {
        synchronized (m_startedSemaphore) {
            m_startedSemaphore.clear();
            m_wasCancelled = true;
            m_cancelTaskControl = taskControl;
        }
    }

    public boolean wasCancelled() {
        return m_wasCancelled;
    }

    public void actionStatus(final ActionEvent e) {
        if (e.getEventType() == ActionEventType.ACTION_STARTED
                || e.getEventType() == ActionEventType.ACTION_NOT_EXECUTED) {
            synchronized (m_startedSemaphore) {
                m_startedSemaphore.clear();
            }
        }
    }

    private class Execute implements Runnable {
        private final Task m_task;
        private final Node<Action> m_subActions;

        Execute(final Task task, final Node<Action> subActions) {
            m_task = task;
            m_subActions = subActions;
        }

        public void run() {
            // Completion carries the sub-tree's control. The clear releases execute even if the
            // first child never fired an event.
            TaskControl ret = m_task.executeSubTree(m_subActions);
            fireActionComplete(ret);
            synchronized (m_startedSemaphore) {
                m_startedSemaphore.clear();
            }
        }
    }
}
